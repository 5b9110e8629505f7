/*
 * Holds one EPG listing from the short-EPG JSON. Every field is nullable, and the times and
 * timestamps stay as raw strings, so callers must parse them and handle absent values.
 */
package com.talrabex.data.xtream

import com.google.gson.annotations.SerializedName

data class XtreamEpgItem(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("start") val startDateTime: String?,
    @SerializedName("end") val endDateTime: String?,
    @SerializedName("start_timestamp") val startTimestamp: String?,
    @SerializedName("stop_timestamp") val stopTimestamp: String?,
    @SerializedName("has_archive") val hasArchive: Int? = null,
    @SerializedName("has_archive_duration") val archiveDurationMinutes: Int? = null,
    @SerializedName("lang") val language: String? = null
)
