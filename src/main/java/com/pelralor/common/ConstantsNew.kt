/*
 * Gathers app-wide values in a companion object: fixed app identifiers, mutable session fields,
 * string names and helpers. The language choice lives in the "Language_selected" preference of
 * SharedDataFile. loadLocale and changeLocale write it, and getcurrentlocaleofdevice compares it
 * with the device locale to return a code or a "^Lang=" parameter. Other helpers render HTML for
 * the running API level, check connectivity through AssistedAppState's context and make an
 * activity's status bar transparent.
 */
package com.pelralor.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.WindowManager
import com.pelralor.AssistedAppState
import com.pelralor.storage.SharedDataFile

class ConstantsNew {
    companion object {
        val APP_TYPE = "104"
        val APP_VERSION_CODE = "101"
        val ENV = "POSTLIVE"


        var CLRFLAG: String? = ""
        /**
         * ExceptionTrack uses this as the value of its tagged crash keys, so set it before
         * logging.
         */
        var str_ExURL: String = ""

        var LOGINURL: String? = ""
        var CCLRFLAG: String? = "CCLRFLAG"



        var LOGIN_USERNAME_PREFILL: String? = "prefillUsername"
        var matriId: String? = ""
        var password: String? = ""
        var TOKEN_ID: String? = "token"
        var flagCacheClear = false
        var MATRIID: String? = "MATRIID"
        var CON_MATRIID: String? = "CON_MATRIID"
        var MEMBERNAME: String? = "MEMBERNAME"
        var RM_GENDER: String? = "RM_GENDER"
        var RM_NAME: String? = "RM_NAME"
        var RM_PHOTO_URL: String? = "RM_PHOTO_URL"
        var RM_PHONE: String? = "RM_PHONE"
        var RM_ABOUT_DETAILS: String? = "RM_ABOUT_DETAILS"
        var RM_EMAIL: String? = "RM_EMAIL"
        var RM_WATSAPP_NO: String? = "RM_WATSAPP_NO"
        var WHATSAPP_CONTENT: String? = "WHATSAPP_CONTENT"
        var DECLINE_DEFAULT_CONTENT: String? = "DECLINE_DEFAULT_CONTENT"
        var LAST_LOGIN: String? = "LAST_LOGIN"
        var SERVERTIME: String? = "SERVERTIME"
        var SERVICE_STATUS: String? = "SERVICE_STATUS"
        var PASSWORD: String? = "PASSWORD"
        var WEBVIEWURL: String? = "WEBVIEWURL"


        @SuppressLint("NewApi")
        fun loadLocale() {
            try {
                val language = SharedDataFile.sharedDataContext().getPref("Language_selected", "en") as String
                changeLocale(language, 0)
            } catch (e: Exception) {
            }
        }

        fun fromAppHtml(string: String?): Spanned? {
            var source = ""
            // This is the parse of an empty string, returned for null input so callers get a
            // Spanned instead of null.
            val result: Spanned = Html.fromHtml(source)
            if (string != null) {
                // From API 24 a mode flag is required; older versions use the single-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    source = string
                    return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    source = string
                    return Html.fromHtml(source)
                }
            } else {
                return result
            }

        }

        fun isNetworkAvailable(): Boolean {
            val connectivityManager = AssistedAppState.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        // intKey 1 returns the bare language code, any other value the "^Lang=" parameter form
        fun getcurrentlocaleofdevice(intKey: Int): String {
            var lang = "^Lang=en"
            try {

                var strlang: String
                val currentLocale = AssistedAppState.getInstance().context.getResources().configuration.locale

                strlang = SharedDataFile.sharedDataContext().getPref("Language_selected", "en") as String


                // With intKey 1, stored "ta" and device "ta" return "ta"; stored "hi" with device
                // "en" runs loadLocale and returns "hi".
                if (intKey == 1) {
                    if (strlang.equals(currentLocale.language, ignoreCase = true)) {
                        return currentLocale.language
                    }
                    loadLocale()
                    return strlang
                } else {
                    // For other keys, a match returns "^Lang=" plus the device code, for example
                    // "^Lang=en", but a "ta" match falls through to "^Lang=tm".
                    if (strlang.equals(currentLocale.language, ignoreCase = true)) {
                        if (currentLocale.language != "ta") {
                            return "^Lang=" + currentLocale.language
                        }
                    } else {
                        // On a mismatch the result is the fixed "^Lang=en" unless the stored value
                        // is "ta"; stored "hi" with device "en" gives "^Lang=en".
                        loadLocale()
                        if (strlang != "ta") {
                            return lang
                        }
                    }
                }
            } catch (e: Exception) {
                // If the locale lookup throws, the stored value alone decides: intKey 1 returns
                // it, otherwise "ta" yields "^Lang=tm" and anything else "^Lang=en".
                val strlang = SharedDataFile.sharedDataContext().getPref("Language_selected", "en") as String
                if (intKey == 1) {
                    return strlang

                } else {
                    if (strlang != "ta") {
                        return lang
                    }
                }
            }
            return "^Lang=tm"
        }

        fun changeLocale(language: String?, page_id: Int) {
            // Only persists the code; nothing here updates the app configuration.
            SharedDataFile.sharedDataContext().savePref("Language_selected", language)
        }

        private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
            try {
                val win = activity.window
                val winParams = win.attributes
                if (on) {
                    // For example, flags 0b1100 with bits 0b0100 switched off give 0b1000, and
                    // switched on leave 0b1100; assigning the attributes back applies the change.
                    winParams.flags = winParams.flags or bits
                } else {
                    winParams.flags = winParams.flags and bits.inv()
                }
                win.attributes = winParams
            } catch (e: Exception) {
            }

        }

        fun transParentStatusBar(activity: Activity) {
            try {
                // Draws content under the status bar and clears translucent status so the
                // transparent colour below shows; errors are only printed.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
                activity.window.statusBarColor = Color.TRANSPARENT
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        const val FROM_PUSH_NOTIFICATION = "FromPushnotification"

        var NOTIFICATION: NotificationManager? = null
        const val PREFE_FILE_NAME = "RememberPassword"
        const val USER_MATRID = "UserMatriId"
        const val USER_DOMAIN = "User_Domain"

    }

}
