/*
 * Activation status reply that Gson maps from snake_case or short JSON keys onto renamed
 * properties.
 */
package com.talrabex.tv.net.model

import com.google.gson.annotations.SerializedName

/**
 * Only statusCode is a non-null Int, and backupDomains also defaults to null when omitted.
 */
data class ActiveResponse(
    @SerializedName("status") val statusCode: Int,
    @SerializedName("message") val statusMessage: String?,
    @SerializedName("osd") val osdMessage: String?,
    @SerializedName("expire") val expire: String?,
    @SerializedName("user_agent") val userAgent: String?,
    @SerializedName("code_id") val codeId: String?,
    @SerializedName("backup_domains") val backupDomains: List<String>? = null
)
