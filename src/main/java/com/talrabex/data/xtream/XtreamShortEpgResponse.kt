/*
 * Wraps the short-EPG reply, which has a nullable listing list plus an optional channel id, status
 * flag and message.
 */
package com.talrabex.data.xtream

import com.google.gson.annotations.SerializedName

data class XtreamShortEpgResponse(
    @SerializedName("epg_listings") val epgListings: List<XtreamEpgItem>?,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("message") val message: String? = null
)
