/*
 * Plain holder that a JSON parser fills by field name; every field is a nullable string and stays
 * null when its key is absent.
 */
package com.pelralor.notification

/**
 * The push message's "payload" JSON.
 */
class PushNotificationParser {
    var receiverid: String? = null
    var senderid: String? = null
    var sendername: String? = null
    var messagetype: String? = null
    var title: String? = null
    var message: String? = null
    var images: String? = null
    var receivedate: String? = null
    var landing: String? = null
    var cta: String? = null
}
