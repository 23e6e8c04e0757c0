package com.belvoto.net

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device language with every request, for example "nb-NO".
 */
class AcceptLanguageHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build()
        return chain.proceed(request)
    }
}
