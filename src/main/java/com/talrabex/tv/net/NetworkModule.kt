/*
 * Builds a Retrofit client for a base URL on an OkHttp stack with 20-second connect, read and
 * write timeouts, two interceptors and Gson conversion. When pins are passed, all of them are
 * bound to the base URL's host through a CertificatePinner.
 */
package com.talrabex.tv.net

import com.google.gson.GsonBuilder
import com.talrabex.tv.BuildConfig
import com.talrabex.tv.security.LenientServerVerificationInterceptor
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {

    private const val TIMEOUT_SECONDS = 20L

    /**
     * Builds a Retrofit instance.
     *
     * @param baseUrl  The server base URL.
     * @param pins     Certificate pins for the base URL host (empty = no pinning).
     */
    fun retrofit(
        baseUrl: String,
        pins: List<String> = emptyList(),
    ): Retrofit {
        // Debug builds log full request and response bodies; other builds log only request and
        // response lines.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.BASIC
        }

        // Interceptors run in the order added, so LenientServerVerificationInterceptor sees each
        // call before the logging interceptor.
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(LenientServerVerificationInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

        // TLS cert pinning when pins are provided
        if (pins.isNotEmpty()) {
            // A malformed baseUrl makes URI throw, and a URL without a host leaves host null so
            // the !! below throws NullPointerException.
            val host = URI(baseUrl).host
            val pinnerBuilder = CertificatePinner.Builder()
            // Every pin is registered for the same host; OkHttp accepts the connection when any
            // one pin matches the certificate chain.
            pins.forEach { pin ->
                pinnerBuilder.add(host!!, pin)
            }
            clientBuilder.certificatePinner(pinnerBuilder.build())
        }

        val okHttp = clientBuilder.build()

        val gson = GsonBuilder()
            .create()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
}
