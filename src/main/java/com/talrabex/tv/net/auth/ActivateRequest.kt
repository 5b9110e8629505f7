/*
 * Request body for device activation, carrying the code, device identifiers, a JWK map and an
 * optional integrity token.
 */
package com.talrabex.tv.net.auth

data class ActivateRequest(
    val code: String,
    val stb_id: String,
    val model: String,
    val app_id: String,
    val app_ver: String,
    val jwk: Map<String, Any>,
    val integrity_token: String? = null
)
