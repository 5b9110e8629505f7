/*
 * Immutable snapshot of the activation screen: entered code, device details, loading, error,
 * success and message.
 */
package com.talrabex.tv.ui.activation

data class ActivationState(
    val code: String = "",
    val deviceId: String = "",
    val model: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val message: String? = null
)
