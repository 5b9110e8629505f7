/*
 * Sends an activation request through ProxyApi on the IO dispatcher and wraps the outcome in a
 * Result. HTTP 5xx responses and thrown exceptions are retried up to two more times with growing
 * delays. Business responses are written to ActivationPrefs on both success and failure before
 * returning.
 */
package com.talrabex.tv.auth

import com.talrabex.tv.net.ProxyApi
import com.talrabex.tv.net.model.ActiveResponse
import com.talrabex.tv.net.model.STBRequest
import com.talrabex.tv.security.ActivationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Performs the activation call against the proxy.
 *
 * Retries transient 5xx / network errors with linear backoff, persists the
 * outcome of business responses (success or failure) and surfaces a
 * descriptive error message on failure.
 */
class ActivateRepository(
    private val api: ProxyApi,
    private val prefs: ActivationPrefs,
) {

    /**
     * Returns success only when the body's statusCode is 100; every other path yields a failure
     * carrying the HTTP code, the server message or the last thrown error.
     */
    suspend fun activate(
        stbCode: String,
        stbIdentifier: String,
        stbModel: String,
        queryId: String?,
    ): Result<ActiveResponse> = withContext(Dispatchers.IO) {
        var lastError: Throwable? = null
        // Attempts = 1 + MAX_RETRIES
        for (attempt in 0..MAX_RETRIES) {
            try {
                // Linear backoff: attempt 1 waits 500 ms and attempt 2 waits 1000 ms.
                if (attempt > 0) delay(RETRY_DELAY_MS * attempt)

                val request = STBRequest(stbCode, stbIdentifier, stbModel, queryId)
                val response = api.activate(request)

                if (!response.isSuccessful) {
                    val code = response.code()
                    val err = response.errorBody()?.string() ?: "Unknown error"

                    // 5xx errors are transient, retry
                    if (code >= 500 && attempt < MAX_RETRIES) {
                        lastError = IllegalStateException("HTTP $code: $err")
                        continue
                    }
                    // Non-5xx errors, and a 5xx on the final attempt, fail at once without
                    // retrying.
                    return@withContext Result.failure(
                        IllegalStateException("HTTP $code: $err")
                    )
                }

                val body = response.body()
                if (body == null) {
                    return@withContext Result.failure(
                        IllegalStateException("Empty response")
                    )
                }

                // A successful HTTP response is still a business failure unless statusCode is 100.
                return@withContext if (body.statusCode == 100) {
                    prefs.saveActivated(body, stbIdentifier, stbCode)
                    Result.success(body)
                } else {
                    prefs.saveFailure(body, stbIdentifier, stbCode)
                    // A blank or missing message falls back to the code, e.g. statusCode 205 gives
                    // "Activation failed (205)".
                    val msg = body.statusMessage?.takeIf { it.isNotBlank() }
                        ?: "Activation failed (${body.statusCode})"
                    Result.failure(IllegalStateException(msg))
                }

            } catch (e: Exception) {
                lastError = e
                // Exceptions from the call or from the prefs writes restart the whole request;
                // after the third attempt the loop ends and lastError is returned.
                if (attempt >= MAX_RETRIES) break
            }
        }
        return@withContext Result.failure(lastError ?: IllegalStateException("Activation failed after retries"))
    }

    companion object {
        private const val TAG = "ActivateRepository"
        private const val MAX_RETRIES = 2
        private const val RETRY_DELAY_MS = 500L
    }
}
