/*
 * Sends one Firebase Analytics event per call through the application's context, so
 * AssistedAppState must already be created.
 */
package com.pelralor.common

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelralor.AssistedAppState

class AnalyticsManager {
    companion object {
        /**
         * Logs the action as a Firebase Analytics event, with category and label as its
         * parameters (event names take letters, digits and underscores only).
         */
        fun sendEvent(category: String, action: String, label: String) {
            val params = Bundle()
            params.putString("category", category)
            params.putString("label", label)
            // The action goes in unchanged as the event name; nothing here checks or cleans it.
            FirebaseAnalytics.getInstance(AssistedAppState.getInstance().context).logEvent(action, params)
        }
    }
}
