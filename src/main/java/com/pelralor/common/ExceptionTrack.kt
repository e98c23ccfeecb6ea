/*
 * Sends caught errors to Firebase Crashlytics through a lazily created singleton. Each TrackLog
 * call first runs setTrack, which logs the current language from ConstantsNew and sets the user id
 * from the member id in AssistedAppState. It then records the error wrapped in a new Throwable.
 */
package com.pelralor.common

import com.pelralor.AssistedAppState
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ExceptionTrack {

    private var MemberId: String? = null
    private var MemberName: String? = null

    private fun setTrack() {
        FirebaseCrashlytics.getInstance().setUserId("")
        FirebaseCrashlytics.getInstance().setCustomKey("", "")
        FirebaseCrashlytics.getInstance().log("")
        val langtrack = "Lang~~" + ConstantsNew.getcurrentlocaleofdevice(1)
        FirebaseCrashlytics.getInstance().log(langtrack)
        MemberId = AssistedAppState.getInstance().memberMatriID
        if (MemberName != null && MemberName != "") {

        }
        if (MemberId != null && MemberId != "") {
            FirebaseCrashlytics.getInstance().setUserId(MemberId!!)
        }
    }

    //TRACK LOG
    fun TrackLog(e: Exception?) {
        setTrack()
        FirebaseCrashlytics.getInstance().recordException(Throwable(e))
    }


    private constructor()


    /**
     * The first vararg value picks a key prefix: 1, 2 or 3 add a custom key joining that prefix
     * and the member id, with ConstantsNew.str_ExURL as the value; other values, or none, add no
     * key.
     */
    fun TrackLog(e: Throwable?, vararg data: Int) {
        setTrack()
        if (data.size > 0) {
            if (data[0] == 1) {
                FirebaseCrashlytics.getInstance().setCustomKey("BMCRASH##" + MemberId, ConstantsNew.str_ExURL)
            }
            if (data[0] == 2) {
                FirebaseCrashlytics.getInstance().setCustomKey("BMREDIRECTSPLASH1##" + MemberId, ConstantsNew.str_ExURL)
            }
            if (data[0] == 3) {
                FirebaseCrashlytics.getInstance().setCustomKey("BMREDIRECTSPLASH2##" + MemberId, ConstantsNew.str_ExURL)
            }
        }
        FirebaseCrashlytics.getInstance().recordException(Throwable(e))
    }

    companion object {

        private var instance: ExceptionTrack? = null

        @JvmStatic
        fun getInstance():ExceptionTrack{
            if (instance == null) {
                instance = ExceptionTrack()
            }
            return instance!!
        }

        @JvmStatic
        fun setInstance(exceptionTrack: ExceptionTrack?) {
            instance = exceptionTrack
        }
    }
}
