/*
 * Adds the configured key as the X-Fara-ApiKey header on each outgoing request and passes the
 * rebuilt request on.
 */
package http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Інтерцептор, що сигналізує, який додаток відправляє HTTP-запити.
 */
class ApiKeyInterceptor(private val apiKey: String): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // header() replaces any X-Fara-ApiKey value already on the request rather than adding a
        // second one.
        builder.header("X-Fara-ApiKey", apiKey)
        return chain.proceed(builder.build())
    }

}
