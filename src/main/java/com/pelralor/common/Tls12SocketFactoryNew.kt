/*
 * Wraps another SSLSocketFactory so that any SSL socket it hands out can only negotiate TLS 1.2.
 * Cipher suite queries are answered by the delegate unchanged. Each createSocket overload first
 * lets the delegate build the socket, then passes it through patch before returning it, so the
 * caller receives the socket with the protocol limit already set.
 */
package com.pelralor.common

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls12SocketFactoryNew(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Layers SSL over the already connected socket s; with autoClose true, closing the
        // returned socket also closes s.
        return patch(delegate.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return patch(delegate.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return patch(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return patch(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return patch(delegate.createSocket(address, port, localAddress, localPort))
    }

    // Restricts SSL sockets to TLS 1.2
    private fun patch(s: Socket): Socket {
        // A socket that is not an SSLSocket has no protocol list, so it is returned untouched.
        if (s is SSLSocket) {
            s.enabledProtocols = TLS_V12_ONLY
        }
        return s
    }

    companion object {
        /**
         * One shared array holding the only protocol name that patch enables.
         */
        private val TLS_V12_ONLY = arrayOf("TLSv1.2")
    }
}
