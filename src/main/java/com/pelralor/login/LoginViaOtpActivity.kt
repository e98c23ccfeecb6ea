package com.pelralor.login

/**
 * Top-level, so one shared value for the whole process; starts false.
 */
var is_otp_received = false
