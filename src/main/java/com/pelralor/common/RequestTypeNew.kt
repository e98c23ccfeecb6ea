/*
 * Distinct integer codes for login, OTP, token-refresh and error-tracking requests.
 */
package com.pelralor.common

class RequestTypeNew {
    companion object {
        val LOGIN: Int = 1000
        val LOGINOTP: Int = 1001
        val OTPSUBMIT: Int = 1002
        val REFRESH_TOKEN: Int = 1136
        val ERROR_TRACKING: Int = 1600
    }
}
