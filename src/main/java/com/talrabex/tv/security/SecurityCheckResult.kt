package com.talrabex.tv.security

/**
 * ============================================================================
 * SECURITY CHECK RESULT
 * ============================================================================
 */
data class SecurityCheckResult(
    val signatureValid: Boolean,
    val isRooted: Boolean,
    val installerValid: Boolean,
    val isEmulator: Boolean,
    val debuggerAttached: Boolean,
    val isSecure: Boolean
)
