/*
 * Keeps the single Application object reachable through the static getInstance, together with its
 * application context. onCreate must run before either is used, since it sets both; it also starts
 * Firebase and hands ApiClient its ExceptionTrack.
 */
package com.pelralor

import android.app.Application
import android.content.Context
import app.api.ApiClient
import com.google.firebase.FirebaseApp
import com.pelralor.common.ConstantsNew
import com.pelralor.common.ExceptionTrack
import com.pelralor.storage.SharedDataFile

class AssistedAppState : Application() {
    lateinit var context: Context

    // SMS Retriever state shared by Config and LoginViaOtpActivity
    var sendotp_topage = false
    var receiver_timedout = false
    var smscode = ""

    // The signed-in member's id as the sign-in stores it
    val memberMatriID: String?
        get() = SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, "")

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        FirebaseApp.initializeApp(this)
        ApiClient.getInstance().exceptionTrack = ExceptionTrack.getInstance()
    }

    companion object {
        /**
         * Calling getInstance before onCreate has run throws, because this lateinit field is still
         * unset.
         */
        private lateinit var instance: AssistedAppState

        @JvmStatic
        fun getInstance(): AssistedAppState = instance
    }
}
