/*
 * Declares the Retrofit endpoint that posts an STBRequest and returns the raw Response wrapping
 * ActiveResponse.
 */
package com.talrabex.tv.net

import com.talrabex.tv.net.model.ActiveResponse
import com.talrabex.tv.net.model.STBRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Proxy endpoints.
 */
interface ProxyApi {

    @POST("Proxy/Activate")
    suspend fun activate(@Body body: STBRequest): Response<ActiveResponse>
}
