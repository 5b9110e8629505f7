package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response model for APK update versions.
 */
data class UpdateCheckResponse(
    @SerializedName(value = "statusCode", alternate = ["StatusCode"])
    val statusCode: Int? = 200,

    @SerializedName(value = "statusMessage", alternate = ["StatusMessage"])
    val statusMessage: String? = "Success",

    @SerializedName(value = "latestVersion", alternate = ["LatestVersion"])
    val latestVersion: String?,

    @SerializedName(value = "latestVersionCode", alternate = ["LatestVersionCode"])
    val latestVersionCode: Int?,

    @SerializedName(value = "downloadUrl", alternate = ["DownloadUrl"])
    val downloadUrl: String?,

    @SerializedName(value = "releaseNotes", alternate = ["ReleaseNotes"])
    val releaseNotes: String?,

    @SerializedName(value = "forceUpdate", alternate = ["ForceUpdate"])
    val forceUpdate: Boolean = false,

    @SerializedName(value = "minRequiredVersion", alternate = ["MinRequiredVersion"])
    val minRequiredVersion: String?,

    @SerializedName(value = "fileSize", alternate = ["FileSize"])
    val fileSize: Long?,

    @SerializedName(value = "checksum", alternate = ["Checksum"])
    val checksum: String?,

    @SerializedName(value = "enabled", alternate = ["Enabled"])
    val enabled: Boolean = true
)
