/*
 * Builds a Retrofit client whose single call fetches a short EPG from a complete URL supplied with
 * each request. Callers go through create, which adds a trailing slash to the base URL. When no
 * client or Gson is given, create uses an OkHttp client with fixed timeouts and a lenient Gson.
 */
package com.talrabex.data.xtream

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface XtreamApi {

    @GET
    suspend fun getShortEpg(@Url url: String): XtreamShortEpgResponse

    companion object {
        fun create(
            baseUrl: String,
            client: OkHttpClient = defaultHttpClient(),
            gson: Gson = defaultGson()
        ): XtreamApi {
            val normalizedBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            return Retrofit.Builder()
                .baseUrl(normalizedBase)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(XtreamApi::class.java)
        }

        private fun defaultHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        }

        private fun defaultGson(): Gson {
            return GsonBuilder()
                .setLenient()
                .create()
        }
    }
}
