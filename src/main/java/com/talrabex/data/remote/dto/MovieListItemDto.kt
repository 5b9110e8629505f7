package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

// ─── البيانات الخام من السيرفر (Fetch Layer) ─────────────────

data class MovieListItemDto(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("catid") val catId: String?,
    @SerializedName("icon") val icon: String?,
    @SerializedName("view_order") val viewOrder: Int?,
    @SerializedName("stream_url") val streamUrl: String?
)
