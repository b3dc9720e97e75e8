package com.bratelio.sticker.http

import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * Adds the device "country" and "lang" headers when a request has none.
 */
class LanguageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val locale = Locale.getDefault()
        if (request.header("country") == null) {
            builder.header("country", locale.country)
        }
        if (request.header("lang") == null) {
            builder.header("lang", locale.language)
        }
        return chain.proceed(builder.build())
    }
}
