/*
 * Gson maps one live channel's JSON into this class, and missing keys leave fields null.
 */
package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * categoryId is read from the JSON key stream_pkg_id.
 */
data class ChannelDto(
    @SerializedName("stream_id") val streamId: Int?,
    @SerializedName("stream_name") val streamName: String?,
    @SerializedName("stream_pkg_id") val categoryId: Int?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("stream_order") val streamOrder: Int?,
    @SerializedName("stream_url") val streamUrl: String?
)
