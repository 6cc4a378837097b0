/*
 * Shared HTTP setup for every request of the app: one Gson adapter and one OkHttp client builder.
 * The system property fan.servers (for example http://127.0.0.1:8080) sends every request to that
 * server instead of the host the request names, keeping path and query; without it the requests
 * go to the addresses the code names.
 */
package com.ixmerex.fan.app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

class BaseRequestService {

    fun buildGsonAdapter(): Gson = GsonBuilder().create()

    val clientBuilder: OkHttpClient.Builder?
        get() = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(serverUrl(request.url.toString())).build())
        }

    companion object {
        const val SERVERS_PROPERTY = "fan.servers"

        /** The content server: schools, events, teams, campaigns and score updates. */
        const val CONTENT_BASE_URL = "https://content.ixmerex.example/v1/"

        /** The url with scheme, host and port replaced by the fan.servers setting, when it is set. */
        @JvmStatic
        fun serverUrl(url: String): String {
            val servers = System.getProperty(SERVERS_PROPERTY)?.takeIf { it.isNotBlank() } ?: return url
            val target = servers.toHttpUrl()
            return url.toHttpUrl().newBuilder().scheme(target.scheme).host(target.host).port(target.port)
                .build().toString()
        }
    }
}
