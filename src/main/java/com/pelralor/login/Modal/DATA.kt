/*
 * Holds the record nested in LoginModal as mutable properties: sixteen non-null strings and one
 * WEBVIEW, all required since no parameter has a default.
 */
package com.pelralor.login.Modal

/**
 * Data-class equality covers all seventeen properties, but WEBVIEW compares by reference.
 */
data class DATA(var MATRIID: String,
                var CON_MATRIID: String,
                var MEMBERNAME: String,
                var RM_GENDER: String,
                var RM_NAME: String,
                var RM_PHOTO_URL: String,
                var RM_PHONE: String,
                var RM_ABOUT_DETAILS: String,
                var RM_EMAIL: String,
                var RM_WATSAPP_NO: String,
                var WHATSAPP_CONTENT: String,
                var DECLINE_DEFAULT_CONTENT: String,
                var LAST_LOGIN: String,
                var SERVERTIME: String,
                var SERVICE_STATUS: String,
                var PASSWORD: String,
                var WEBVIEW: WEBVIEW)
