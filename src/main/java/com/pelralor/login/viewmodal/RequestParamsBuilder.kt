/*
 * Builds the form fields for the login, login OTP and OTP submit requests from a positional params
 * array, filling the device id from Config where needed. Each call replaces paramMap; an exception
 * is printed, passed to the tracker if present, and gives null, as does an empty map.
 */
package com.pelralor.login.viewmodal

import com.pelralor.AssistedAppState
import com.pelralor.common.Config
import com.pelralor.common.ExceptionTrack
import com.pelralor.common.RequestTypeNew

import androidx.collection.ArrayMap

/**
 * RequestParamsBuilder for params types and constant.
 */

class RequestParamsBuilder {

    /**
     * Instance variable for required to get values.
     */
    internal var paramMap: ArrayMap<String, String>
    /**
     * Extra field names matched by index to params, where an empty name skips that slot; init
     * leaves it empty, so no extra fields are added unless it is assigned.
     */
    internal var keys: Array<String>
    private val tracker: ExceptionTrack?

    init {
        paramMap = ArrayMap()
        keys = arrayOf()
        tracker = ExceptionTrack.getInstance()

    }

    /**
     * @param reqTypeNew for assigned request types
     * @param params     for param values
     * @return the Map<String, String> of key-value pairs, or null if it is empty or on error
     */

    fun buildParams(reqTypeNew: Int, params: Array<String>): ArrayMap<String, String>? {
        try {
            // Each call builds a new map, so no field of an earlier request is sent again.
            paramMap = ArrayMap()
            val config = Config.getInstance()
            val assistedAppState = AssistedAppState.getInstance()
            // Used as DEVICE_DETAILS for LOGIN and OTPSUBMIT, while LOGINOTP takes that field from
            // params[3].
            val devid = config.getDeviceId(assistedAppState.context).toString()

            // LOGIN needs at least 11 params, LOGINOTP 7 and OTPSUBMIT 8; a shorter array throws
            // out of bounds, and the catch turns that into null.
            if (reqTypeNew == RequestTypeNew.LOGIN) {
                paramMap.put("username", params[0])
                paramMap.put("password", params[1])
                paramMap.put("APP_VERSION", params[2])
                paramMap.put("REGISTERID", params[3])
                paramMap.put("DEVICE_DETAILS", devid)
                paramMap.put("APP_TYPE", params[4])
                paramMap.put("crmid", params[5])
                paramMap.put("ENV", params[6])
                paramMap.put("senderid", params[7])
                paramMap.put("messagetype", params[8])
                paramMap.put("notify", params[9])
                paramMap.put("Landing", params[10])
            } else if (reqTypeNew == RequestTypeNew.LOGINOTP) {
                paramMap.put("username", params[0])
                paramMap.put("APP_VERSION", params[1])
                paramMap.put("REGISTERID", params[2])
                paramMap.put("DEVICE_DETAILS", params[3])
                paramMap.put("APP_TYPE", params[4])
                paramMap.put("crmid", params[5])
                paramMap.put("ENV", params[6])
            } else if (reqTypeNew == RequestTypeNew.OTPSUBMIT) {
                paramMap.put("username", params[0])
                paramMap.put("PINNUMBER", params[1])
                paramMap.put("APP_VERSION", params[2])
                paramMap.put("REGISTERID", params[3])
                paramMap.put("DEVICE_DETAILS", devid)
                paramMap.put("APP_TYPE", params[4])
                paramMap.put("crmid", params[5])
                paramMap.put("ENV", params[6])
                paramMap.put("otpverify", params[7])
            }


            // Keys go in after the fixed fields, so a key with the same name overwrites that
            // value. For example, keys ["", "x"] with params [a, b] adds only x=b.
            if (params.isNotEmpty()) {
                for (i in keys.indices) {
                    if (keys[i] != "") {
                        paramMap.put(keys[i], params[i])
                    }
                }
            }

            return if (paramMap.size > 0) {
                paramMap
            } else {
                null
            }

        } catch (e: Exception) {
            e.printStackTrace()
            tracker?.TrackLog(e)
        }

        return null
    }

}
