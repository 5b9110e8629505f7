/*
 * Lenient activation result in which every field is nullable.
 */
package com.talrabex.tv.net.model

import com.google.gson.JsonObject

/**
 * The null defaults leave absent keys as null, and raw can hold an unmapped Gson JsonObject.
 */
data class ActivateResponse(
    val access_token: String? = null,
    val refresh_token: String? = null,
    val expires_in: Long? = null,
    val device_id: String? = null,
    val cnf_thumbprint: String? = null,
    val is_active: Boolean? = null,
    val message: String? = null,
    val status: String? = null,
    val iat: Long? = null,
    val raw: JsonObject? = null
)
