/*
 * Two Retrofit calls fetch update data from the server proxy and both decode into
 * UpdateCheckResponse.
 */
package com.talrabex.data.remote

import com.talrabex.data.remote.dto.UpdateCheckResponse
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * رابط API للتحقق من التحديثات من السيرفر
 */
interface UpdateApi {

    /**
     * This POST sends no request body.
     */
    @POST("Proxy/CheckAppUpdate")
    suspend fun checkForUpdate(): UpdateCheckResponse

    @GET("Proxy/AppVersion")
    suspend fun getAppVersion(): UpdateCheckResponse

}
