/*
 * Wraps the app's private preferences file in string reads, writes and removals; sharedDataContext
 * builds a new wrapper on each call over the same file and needs AssistedAppState already created.
 */
package com.pelralor.storage

import android.content.Context
import android.content.SharedPreferences
import com.pelralor.AssistedAppState

/**
 * The app's stored values, in its own preferences file.
 */
class SharedDataFile private constructor(private val preferences: SharedPreferences) {

    fun getPref(key: String?, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * apply saves in the background, yet later reads through any wrapper see the new value at
     * once.
     */
    fun savePref(key: String?, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    // Written at once, not in the background
    fun savePref(key: String?, value: String?, commitNow: Int) {
        preferences.edit().putString(key, value).commit()
    }

    fun delete(key: String?) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        private const val APP_FILE_NAME = "AssistedApp"

        @JvmStatic
        fun sharedDataContext(): SharedDataFile = SharedDataFile(
            AssistedAppState.getInstance().context.getSharedPreferences(APP_FILE_NAME, Context.MODE_PRIVATE)
        )
    }
}
