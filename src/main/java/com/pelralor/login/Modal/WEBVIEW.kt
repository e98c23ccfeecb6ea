/*
 * Plain class, so equality is by reference; both fields start null.
 */
package com.pelralor.login.Modal

class WEBVIEW {
    var CCLRFLAG: String? = null
    var WEBVIEWURL: String? = null
}
