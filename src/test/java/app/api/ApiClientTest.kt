/*
 * Checks how backend calls behave end to end: a throwaway local server answering with a chosen
 * status and body, the BackendStub started through StandIn, the lenient Gson setup, the
 * per-request-type fields of RequestParamsBuilder, and the TLS 1.2 socket wrapper. Calls go
 * through LoginVm or the builder as the app makes them, and results are read from LiveData or the
 * built maps.
 */
package app.api

import androidx.collection.ArrayMap
import com.pelralor.StandIn
import com.pelralor.common.BasicCommonParser
import com.pelralor.common.RequestTypeNew
import com.pelralor.common.Tls12SocketFactoryNew
import com.pelralor.login.viewmodal.LoginVm
import com.pelralor.login.viewmodal.RequestParamsBuilder
import com.pelralor.retrofitconnect.ApiInterface
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /** The error code that LoginVm gets when its Login call meets a server answering this way. */
    private fun errorFor(status: Int, body: String, stopped: Boolean = false): String? {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // Length -1 tells HttpServer that no body follows, which an empty body needs.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Stopping at once leaves the port closed, so the call cannot connect.
        if (stopped) server.stop(0)
        try {
            val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}")
                .addConverterFactory(GsonConverterFactory.create(ApiClient.getInstance().createGson())).build()
                .create(ApiInterface::class.java)
            val vm = LoginVm()
            ApiClient.getInstance().enqueueRequest(api.Login(ArrayMap()), vm, RequestTypeNew.LOGIN)
            // If neither value arrives within 10 s, whatever error is set by then, possibly null,
            // is returned.
            StandIn.idleUntil { vm.error.value != null || vm.getLoginDetails().value != null }
            return vm.error.value
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun signInCallCarriesTheHeadersAndFieldsThatTheBackendChecks() {
        StandIn.backend
        val vm = LoginVm()
        vm.LoginAPICall("M1002", "lotus456", "login", "", "", "", "")
        StandIn.idleUntil { vm.getLoginDetails().value != null }
        assertEquals("Arjun", vm.getLoginDetails().value!!.DATA!!.MEMBERNAME)
    }

    @Test
    fun errorCodesReachTheViewModel() {
        // A refused connection gives 1; a 401, or a success status whose body lacks RESPONSECODE
        // 1, gives 2; a 204 with no body gives 3; full success sets no error.
        assertEquals("1", errorFor(200, "", stopped = true))
        assertEquals("2", errorFor(401, ""))
        assertEquals("2", errorFor(201, """{"ERRCODE":0}"""))
        assertEquals("3", errorFor(204, ""))
        assertNull(errorFor(200, """{"ERRCODE":0,"RESPONSECODE":1}"""))
    }

    @Test
    fun lenientJsonReadsEmptyNumbersAsZero() {
        // Unquoted names and single-quoted values parse, and '' and "1" land in the Int fields as
        // 0 and 1, as they do for a bare Int.
        val parsed = ApiClient.getInstance().createGson()
            .fromJson("{ERRCODE:'', RESPONSECODE:\"1\", MESSAGE:'sent'}", BasicCommonParser::class.java)
        assertEquals(0, parsed.ERRCODE)
        assertEquals(1, parsed.RESPONSECODE)
        assertEquals("sent", parsed.MESSAGE)
        assertEquals(0, ApiClient.getInstance().createGson().fromJson("''", Int::class.javaObjectType))
    }

    @Test
    fun requestFieldsFollowTheRequestType() {
        // Eight inputs give nine OTPSUBMIT fields, so the builder adds at least one of its own;
        // the second input lands in PINNUMBER.
        val otp = RequestParamsBuilder().buildParams(RequestTypeNew.OTPSUBMIT, arrayOf("id", "123456", "101", "token", "104", "3", "POSTLIVE", "1"))!!
        assertEquals("123456", otp["PINNUMBER"])
        assertEquals("1", otp["otpverify"])
        assertEquals(9, otp.size)
        // Too few inputs for a request type give null rather than a partial map.
        assertNull(RequestParamsBuilder().buildParams(RequestTypeNew.LOGINOTP, arrayOf("id")))

        // Reusing one builder checks that the LOGIN map's password does not carry over into the
        // following LOGINOTP map.
        val builder = RequestParamsBuilder()
        builder.buildParams(RequestTypeNew.LOGIN, arrayOf("id", "secret", "101", "token", "104", "3", "POSTLIVE", "", "", "", ""))
        assertNull(builder.buildParams(RequestTypeNew.LOGINOTP, arrayOf("id", "101", "token", "device", "104", "3", "POSTLIVE"))!!["password"])
    }

    @Test
    fun tls12FactoryLimitsItsSocketsToTls12() {
        val context = SSLContext.getInstance("TLSv1.2")
        context.init(null, null, null)
        ServerSocket(0).use { server ->
            val plain = Socket("127.0.0.1", server.localPort)
            // No handshake takes place; the check only reads which protocols the wrapped socket
            // allows.
            val socket = Tls12SocketFactoryNew(context.socketFactory).createSocket(plain, "localhost", server.localPort, true) as SSLSocket
            assertArrayEquals(arrayOf("TLSv1.2"), socket.enabledProtocols)
            socket.close()
        }
    }
}
