package com.bratelio.sticker.http

import config.AppConfig
import app.service.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <token>" to requests to the API host that have none, when a token is
 * at hand.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        val config = ServiceLocator.get(AppConfig::class.java) ?: return chain.proceed(request)
        val host = config.httpApis().host
        if (host.isNullOrEmpty() || !request.url.toString().startsWith(host)) {
            return chain.proceed(request)
        }
        val token = config.authToken()
        if (token.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
