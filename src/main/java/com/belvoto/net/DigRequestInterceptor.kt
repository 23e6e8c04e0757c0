package com.belvoto.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request as JSON from this client. It reads nothing set by BelvoTo.setup, so it
 * works before setup runs.
 */
class DigRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build()
        return chain.proceed(request)
    }
}
