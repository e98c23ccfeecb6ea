/*
 * Builds one shared Retrofit instance and runs calls through it, reporting each outcome to a
 * NetRequestListener under the caller's request id. getRetrofit builds an OkHttp client on first
 * use, with AuthInterceptor, fixed timeouts and a TLS 1.2 setup on older Android releases, then
 * caches the Retrofit that wraps it. Callers create service calls from that Retrofit and pass them
 * to enqueueRequest. It records the request text, enqueues the call and maps the result to
 * onReceiveResult or to onReceiveError with a code. createGson gives the converter and parseBody
 * the same Gson setup.
 */
package app.api

import android.util.Log

import com.pelralor.common.ExceptionTrack
import com.pelralor.common.Tls12SocketFactoryNew
import com.pelralor.retrofitconnect.IntegerDefault0Adapter
import com.pelralor.retrofitconnect.NetRequestListener

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okio.Buffer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.io.IOException
import java.security.KeyStore
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

class ApiClient {


    companion object {
        /**
         * Delegates to the nested Holder object, so the single ApiClient is built on the first
         * access to INSTANCE or getInstance, and every later caller shares its cached Retrofit and
         * exceptionTrack.
         */
        val INSTANCE: ApiClient by lazy { Holder.instance }

        @JvmStatic
        fun getInstance(): ApiClient = INSTANCE
    }

    object Holder {
        val instance = ApiClient()
    }

    /**
     * Null until the first getRetrofit call; the client, interceptor and base URL are fixed by
     * that first build and reused afterwards.
     */
    private var retrofit: Retrofit? = null
    /**
     * Optional; when set, enqueueRequest passes exceptions thrown inside onResponse to it with the
     * request id, otherwise they are dropped.
     */
    var exceptionTrack: ExceptionTrack? = null

    // The setting backend.url points the app at another backend, such as the stand-in in stubs/
    private var baseUrl = System.getProperty("backend.url", "https://backend.example")



    /**
     * Lenient mode accepts loosely formed JSON such as unquoted names; the adapter is registered
     * for both the boxed Integer and the primitive int type so fields of either kind go through
     * IntegerDefault0Adapter.
     */
    fun createGson(): Gson {
        var gsonBuilder = GsonBuilder()
        gsonBuilder.setLenient()
        gsonBuilder.registerTypeAdapter(Int::class.javaObjectType, IntegerDefault0Adapter());
        gsonBuilder.registerTypeAdapter(Int::class.javaPrimitiveType, IntegerDefault0Adapter())

        return gsonBuilder.create()
    }


    fun getRetrofit(): Retrofit? {
        if (retrofit == null) {
            // Environment 1 selects the credential pair that AuthInterceptor puts into the
            // Authorization header of every request.
            val authInterceptor = AuthInterceptor(1)
            var builder = OkHttpClient.Builder()
            builder.addInterceptor(authInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(62, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
            // Devices up to Lollipop need TLS 1.2 enabled explicitly
            if (android.os.Build.VERSION_CODES.LOLLIPOP >= android.os.Build.VERSION.SDK_INT) {
                try {
                    val sc = SSLContext.getInstance("TLSv1.2")
                    sc.init(null, null, null)

                    val trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm()
                    )
                    trustManagerFactory.init(null as KeyStore?)
                    val trustManagers =
                        trustManagerFactory.trustManagers
                    // The default algorithm must yield exactly one X509TrustManager; anything else
                    // throws, and the catch below then leaves the builder with its default TLS
                    // settings.
                    if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                        throw IllegalStateException(
                            "Unexpected default trust managers:" + trustManagers.contentToString()
                        )
                    }
                    val trustManager = trustManagers[0] as X509TrustManager

                    // Pairs the TLS 1.2 context's wrapped socket factory with the system trust
                    // manager, which OkHttp needs to check server certificates.
                    builder.sslSocketFactory(
                        Tls12SocketFactoryNew(sc.socketFactory),
                        trustManager
                    )
                    val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build()

                    // Order sets the fallback: the TLS 1.2-only MODERN_TLS spec first, then
                    // COMPATIBLE_TLS, then CLEARTEXT so plain http URLs still connect.
                    val specs = ArrayList<ConnectionSpec>()
                    specs.add(cs)
                    specs.add(ConnectionSpec.COMPATIBLE_TLS)
                    specs.add(ConnectionSpec.CLEARTEXT)

                    builder.connectionSpecs(specs)
                } catch (ignore: Exception) {
                }

            }
            val client =builder.build()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build()

        }

        return retrofit
    }

    @Throws(IOException::class)
    fun <T> parseBody(response: Response<*>, cls: Class<T>): T? {
        var result: T? = null
        if (response.body() is String) {
            val gson = createGson()
            result = gson.fromJson(response.body()!!.toString(), cls)
        } else {
            result = response.body() as T?
        }
        return result
    }


    /**
     * Returns at once; the listener is called later from Retrofit's callback with the same
     * requestId so the caller can match each reply to its request.
     */
    fun <T> enqueueRequest(baseCall: Call<T>, listener: NetRequestListener, requestId: Int) {
        // Request URL plus the serialized body, handed back to the listener
        var query = ""
        try {
            val buffer = Buffer()
            baseCall.request().body()?.writeTo(buffer)
            query = baseCall.request().url().toString() + "&" + buffer.readUtf8()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val finalQuery = query

        baseCall.enqueue(object : Callback<T> {

            override fun onResponse(call: Call<T>, response: Response<T>) {

                try {
                    // Only a present body with status 200 reaches onReceiveResult. Another status
                    // gives "2" (Retrofit has no body for an error status), and a null or empty body
                    // gives "3".
                    if (!response.isSuccessful || response.body() != null && response.body() !== "") {

                        if (response.code() == 200) {

                            listener.onReceiveResult(requestId, response, finalQuery)

                        } else {
                            listener.onReceiveError(requestId, "2", finalQuery)

                            call.cancel()
                        }

                    } else {
                        listener.onReceiveError(requestId, "3", finalQuery)

                        call.cancel()
                    }

                } catch (e: Exception) {

                    // Exceptions thrown by the listener itself also land here, so a failing
                    // onReceiveResult is reported to exceptionTrack instead of escaping the
                    // callback.
                    if (exceptionTrack != null)
                        exceptionTrack!!.TrackLog(e, requestId)

                }
            }

            // Network errors, timeouts and body conversion failures end here and reach the
            // listener as code "1".
            override fun onFailure(call: Call<T>, t: Throwable) {
                Log.d("error", t.toString())
                try {
                    listener.onReceiveError(requestId, "1", finalQuery)

                    call.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

}
