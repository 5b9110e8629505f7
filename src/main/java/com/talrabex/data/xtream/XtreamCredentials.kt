/*
 * Carries the base URL, login, and optional stream details parsed from a stream URL.
 */
package com.talrabex.data.xtream

data class XtreamCredentials(
    val baseUrl: String,
    val username: String,
    val password: String,
    val streamId: String?,
    val pathType: String?
)
