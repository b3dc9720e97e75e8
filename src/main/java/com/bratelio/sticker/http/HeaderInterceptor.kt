package com.bratelio.sticker.http

import config.AppConfig
import app.service.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app headers to requests that don't carry them yet (the API requests set them already;
 * other clients built by HttpApiHelper.newClientBuilder get them here).
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("OS") == null) {
            builder.header("OS", "android")
        }
        if (request.header("x-sticker-app") == null) {
            val appHeader = ServiceLocator.get(AppConfig::class.java)?.appHeader()
            if (!appHeader.isNullOrEmpty()) {
                builder.header("x-sticker-app", appHeader)
            }
        }
        return chain.proceed(builder.build())
    }
}
