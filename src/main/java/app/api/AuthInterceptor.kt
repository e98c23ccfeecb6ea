/*
 * Adds Basic authentication and a User-Agent header to every request passing through the OkHttp
 * chain. The credentials depend on the environment number given at construction. The method, body
 * and URL are carried over unchanged.
 */
package app.api

import android.util.Base64

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(val environment: Int) : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val original = chain.request()

        val originalHttpUrl = original.url()

        val url = originalHttpUrl.newBuilder().build()

        var auth = ""

        when (environment) {

            // Only environment 1 is mapped to credentials.
            1 -> auth = "USERNAME:PASSWORD"
        }

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .addHeader(
                "Authorization",
                "Basic " + Base64.encodeToString(
                    auth.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
            ).addHeader("User-Agent", "android").method(original.method(), original.body()).url(url)

        val request = requestBuilder.build()

        return chain.proceed(request)
    }
}
