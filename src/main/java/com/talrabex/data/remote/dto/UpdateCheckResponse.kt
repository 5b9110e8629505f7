package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response model for APK update versions. Every field has a default, so Gson builds it through the
 * no-argument constructor and a key the server leaves out keeps its default.
 */
data class UpdateCheckResponse(
    @SerializedName(value = "statusCode", alternate = ["StatusCode"])
    val statusCode: Int? = 200,

    @SerializedName(value = "statusMessage", alternate = ["StatusMessage"])
    val statusMessage: String? = "Success",

    @SerializedName(value = "latestVersion", alternate = ["LatestVersion"])
    val latestVersion: String? = null,

    @SerializedName(value = "latestVersionCode", alternate = ["LatestVersionCode"])
    val latestVersionCode: Int? = null,

    @SerializedName(value = "downloadUrl", alternate = ["DownloadUrl"])
    val downloadUrl: String? = null,

    @SerializedName(value = "releaseNotes", alternate = ["ReleaseNotes"])
    val releaseNotes: String? = null,

    @SerializedName(value = "forceUpdate", alternate = ["ForceUpdate"])
    val forceUpdate: Boolean = false,

    @SerializedName(value = "minRequiredVersion", alternate = ["MinRequiredVersion"])
    val minRequiredVersion: String? = null,

    @SerializedName(value = "fileSize", alternate = ["FileSize"])
    val fileSize: Long? = null,

    @SerializedName(value = "checksum", alternate = ["Checksum"])
    val checksum: String? = null,

    @SerializedName(value = "enabled", alternate = ["Enabled"])
    val enabled: Boolean = true
)
