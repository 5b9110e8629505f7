package com.talrabex.tv.security

import android.util.Log

/**
 * Checks the verification headers of a server response. It only reports what it finds: nothing is
 * blocked, whatever the outcome.
 */
object ServerVerification {
    private const val TAG = "ServerVerification"

    /**
     * True only when both values are non-blank; the warning reports only presence, so a blank
     * header shows as true.
     */
    fun verifyServerResponse(token: String?, pin: String?): Boolean {
        val verified = !token.isNullOrBlank() && !pin.isNullOrBlank()
        if (!verified) Log.w(TAG, "Response without verification headers (token=${token != null}, pin=${pin != null})")
        return verified
    }
}
