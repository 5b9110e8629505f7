package com.talrabex.tv.net.auth

// Typed success payload of the activation call.
data class ActivateResponse(
    val access_token: String,
    val refresh_token: String?,
    val expires_in: Long,
    val device_id: String,
    val cnf_thumbprint: String,
    val server_jwks_url: String?,
    val iat: Long
)
