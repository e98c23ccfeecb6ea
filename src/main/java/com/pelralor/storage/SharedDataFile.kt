package com.pelralor.storage

import android.content.Context
import android.content.SharedPreferences
import com.pelralor.AssistedAppState

/**
 * The app's stored values: sharedDataContext() is the app's own file, sharedDataContextFile(name)
 * another named file.
 */
class SharedDataFile private constructor(private val preferences: SharedPreferences) {

    fun getPref(key: String?, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun getPref_file_value(key: String?, defaultValue: String?): String? = getPref(key, defaultValue)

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
        fun sharedDataContext(): SharedDataFile = sharedDataContextFile(APP_FILE_NAME)

        @JvmStatic
        fun sharedDataContextFile(name: String): SharedDataFile = SharedDataFile(
            AssistedAppState.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE)
        )
    }
}
