/*
 * Collects device helpers behind one shared instance: text encryption to Base64 and back, the
 * Android id, short toasts and a one-shot SMS Retriever listener. The listener reports through
 * AssistedAppState and an in-app broadcast, so the waiting screen needs no reference to Config.
 */
package com.pelralor.common

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.util.Base64
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pelralor.AssistedAppState
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Config private constructor() {

    /**
     * Credentials and phone numbers travel as Base64 of AES/CBC/PKCS5 with the app's key (or the
     * given one) and a zero IV, so the same text always gives the same cipher text. The backend
     * holds the same key.
     */
    private fun cipher(mode: Int, key: String): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // An empty key selects the built-in one; the UTF-8 bytes are cut or zero-padded to 16, so
        // a 20-byte key keeps its first 16 and AES-128 is always used.
        val keyBytes = key.ifEmpty { CREDENTIALS_KEY }.toByteArray(Charsets.UTF_8).copyOf(16)
        cipher.init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(ByteArray(16)))
        return cipher
    }

    /**
     * PKCS5 pads to whole 16-byte blocks: a 10-byte text gives one block, written as 24 Base64
     * characters.
     */
    fun encryptmymobilenumber(text: String, key: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    /**
     * Input that is not Base64, or whose padding fails to check, makes the call throw.
     */
    fun DecryptCredentials(text: String): String =
        String(cipher(Cipher.DECRYPT_MODE, "").doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)

    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Waits for the OTP SMS through the SMS Retriever (one SMS or a time-out each call). The SMS's
     * 6-digit code goes to AssistedAppState.smscode and "EDITMOBILE_SMSRECEIVED" tells the screen.
     */
    fun startSmsReceiver(activity: Activity) {
        SmsRetriever.getClient(activity).startSmsRetriever()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering first makes each registration handle a single broadcast; another
                // SMS needs a new startSmsReceiver call.
                context.unregisterReceiver(this)
                val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
                when (status?.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val sms = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: ""
                        // Only six digits standing alone count: "code 482910 sent" yields 482910,
                        // while a seven-digit run yields nothing; with no match the stored code
                        // stays and nothing is broadcast.
                        val code = Regex("\\b\\d{6}\\b").find(sms) ?: return
                        AssistedAppState.getInstance().smscode = code.value
                        context.sendBroadcast(Intent("EDITMOBILE_SMSRECEIVED").setPackage(context.packageName))
                    }
                    CommonStatusCodes.TIMEOUT -> AssistedAppState.getInstance().receiver_timedout = true
                }
            }
        }
        // On the application context the receiver outlives the activity; only senders holding the
        // retriever's permission can deliver to it.
        ContextCompat.registerReceiver(
            activity.applicationContext, receiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED
        )
    }

    companion object {
        private const val CREDENTIALS_KEY = "pelralor-assist1"
        private val instance = Config()

        @JvmStatic
        fun getInstance(): Config = instance
    }
}
