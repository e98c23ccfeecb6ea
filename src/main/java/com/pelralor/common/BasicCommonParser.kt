/*
 * Holds the status fields that response models inherit; unset fields stay 0 or empty.
 */
package com.pelralor.common

/**
 * The fields that every backend answer carries. Success is ERRCODE 0 with RESPONSECODE 1.
 */
open class BasicCommonParser {
    var ERRCODE: Int = 0
    var RESPONSECODE: Int = 0
    var MESSAGE: String = ""
}
