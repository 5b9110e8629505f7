package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * EPG/Electronic Program Guide DTO
 */
data class ProgramDto(
    @SerializedName("program_id") val programId: String?,
    @SerializedName("channel_id") val channelId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("start_time") val startTime: Long?,
    @SerializedName("end_time") val endTime: Long?,
    @SerializedName("category") val category: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("language") val language: String?
)
