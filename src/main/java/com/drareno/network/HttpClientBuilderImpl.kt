/*
 * Builds Retrofit services on one OkHttp client whose interceptor stamps every request with device
 * and app headers, plus any headers registered through addHeader. The Retrofit instance is
 * assembled in the constructor, and create hands out service proxies from it. Custom headers live
 * in a concurrent map that is read on each request, so headers added after construction reach
 * later calls without rebuilding the client.
 */
package com.drareno.network

import android.content.Context
import android.os.Build
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.drareno.network_api.HttpClientBuilder
import com.drareno.system.androidId
import com.drareno.system.appVersion
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class HttpClientBuilderImpl(
    private val context: Context,
) : HttpClientBuilder {
    /**
     * Unknown JSON keys in responses are skipped instead of failing deserialization.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private val customHeaders = ConcurrentHashMap<String, String>()

    /**
     * The system property sapp.base_url, when set, overrides BASE_URL.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("sapp.base_url", BASE_URL))
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .client(buildHttpClient())
        .build()

    override fun <T> create(clazz: Class<T>): T = retrofit.create(clazz)

    private fun buildHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .cookieJar(CookieJar())
            .addInterceptor {
                val requestBuilder = it.request().newBuilder()
                    .addHeader(HEADER_APP_ID, context.androidId)
                    .addHeader(HEADER_PHONE, Build.MANUFACTURER)
                    .addHeader(HEADER_APP_VERSION, context.appVersion)
                    .addHeader(HEADER_IS_DEBUG, "false")

                // OkHttp's addHeader appends, so a custom key equal to one of the fixed headers is
                // sent twice.
                for (header in customHeaders) {
                    requestBuilder.addHeader(header.key, header.value)
                }

                it.proceed(requestBuilder.build())
            }
            .callTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .build()
    }

    override fun addHeader(key: String, value: String) {
        // A repeated key replaces the earlier value for all later requests.
        customHeaders[key] = value
    }

    companion object {
        private const val BASE_URL = "https://api.example"
        private const val HEADER_APP_ID = "user_app_id"
        private const val HEADER_PHONE = "user_phone"
        private const val HEADER_APP_VERSION = "app_version"
        private const val HEADER_IS_DEBUG = "is_debug"
    }
}
