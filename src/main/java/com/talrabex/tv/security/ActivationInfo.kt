/*
 * Immutable snapshot of stored activation state, built by ActivationPrefs.getInfo from values kept
 * in shared preferences.
 */
package com.talrabex.tv.security

data class ActivationInfo(
    val activated: Boolean,
    val statusCode: Int,
    val statusMessage: String?,
    val osd: String?,
    val expire: String?,
    val userAgent: String?,
    val codeId: String?,
    val stbId: String?,
    val code: String?,
    val backupDomains: List<String>?,
    val lastWorkingDomain: String?
)
