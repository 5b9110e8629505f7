/*
 * Retrofit service declaring the single activation call.
 */
package com.talrabex.tv.net.auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    /**
     * The relative path resolves against the Retrofit base URL, and the Response wrapper leaves
     * status checks to the caller.
     */
    @POST("auth/activate")
    suspend fun activate(@Body body: ActivateRequest): Response<ActivateResponse>
}
