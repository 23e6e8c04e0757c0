package no.welralor.fixit.network.interceptor

import no.welralor.fixit.FixITCoreApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives each GET the session values the Volley client sends with every GET: requestMobile,
 * requestTicket and appVersion, unless the request already has them. POST bodies carry them
 * already.
 */
class FixitInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method != "GET") return chain.proceed(request)

        val url = request.url.newBuilder()
        if (request.url.queryParameter("requestMobile") == null)
            url.addQueryParameter("requestMobile", FixITCoreApplication.getRequestMobile())
        if (request.url.queryParameter("requestTicket") == null)
            url.addQueryParameter("requestTicket", FixITCoreApplication.getRequestTicket())
        if (request.url.queryParameter("appVersion") == null)
            url.addQueryParameter("appVersion", "1.9.3")
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
