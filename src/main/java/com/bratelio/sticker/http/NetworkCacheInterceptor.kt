package com.bratelio.sticker.http

import config.AppConfig
import app.service.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets the OkHttp disk cache keep GET responses that come without caching headers, for the API
 * cache age (AppConfig.cacheMillis). Requests sent with no-store are left alone.
 */
class NetworkCacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (request.method != "GET" || request.cacheControl.noStore || !response.isSuccessful
            || response.header("Cache-Control") != null
        ) {
            return response
        }
        val seconds = (ServiceLocator.get(AppConfig::class.java)?.cacheMillis() ?: 0L) / 1000
        if (seconds <= 0) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$seconds")
            .build()
    }
}
