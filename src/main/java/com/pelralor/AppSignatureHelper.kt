/*
 * Builds, on every read of appSignatures, a new list holding one short hash per signing
 * certificate of the running package, and logs each hash as it goes.
 */
package com.pelralor

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import java.security.MessageDigest

/**
 * The hash that the SMS Retriever expects at the end of the OTP SMS: the first 11 Base64
 * characters of SHA-256 over "<package> <signature>".
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    val appSignatures: ArrayList<String>
        get() {
            val hashes = ArrayList<String>()
            val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            // A null signatures array gives an empty list instead of failing.
            for (signature in signatures ?: emptyArray()) {
                // A fresh digest per signature keeps one certificate's bytes out of the next hash.
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update("$packageName ${signature.toCharsString()}".toByteArray(Charsets.UTF_8))
                val hash = Base64.encodeToString(digest.digest().copyOf(9), Base64.NO_PADDING or Base64.NO_WRAP)
                Log.d("AppSignatureHelper", "pkg: $packageName -- hash: $hash")
                hashes.add(hash)
            }
            return hashes
        }
}
