package com.talrabex.tv.security

import okhttp3.Interceptor
import okhttp3.Response

/**
 * ============================================================================
 * SERVER VERIFICATION INTERCEPTOR (LENIENT)
 * Verifies server response headers but does NOT block on failure
 * ============================================================================
 */
class LenientServerVerificationInterceptor : Interceptor {

    companion object {
        private const val TAG = "ServerVerification"
        private const val HEADER_TOKEN = "X-Auth-Token"
        private const val HEADER_PIN = "X-Auth-Pin"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Only verify successful responses
        if (!response.isSuccessful) return response

        // Extract headers
        val token = response.header(HEADER_TOKEN)
        val pin = response.header(HEADER_PIN)

        // Verify server; the response is returned either way
        ServerVerification.verifyServerResponse(token, pin)

        return response
    }
}
