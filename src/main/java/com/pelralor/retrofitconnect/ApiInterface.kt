package com.pelralor.retrofitconnect

import androidx.collection.ArrayMap

import com.pelralor.common.BasicCommonParser
import com.pelralor.login.Modal.LoginModal

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Main Application Call object found here with parameters and requested type.
 */

/**
 * Netservice component Interface class object to call Actual service to
 * processed
 */
interface ApiInterface {

    /**
     * @Login method
     * take the Login details and decode the result and parsing to
     * @LoginModal
     *
     * @return LoginModal
     */
    @FormUrlEncoded
    @POST("/appapi/mobileappdata.php?pgsrc=1&untype=1")
    fun Login(@FieldMap map: ArrayMap<String, String>): Call<LoginModal>

    /**
     * @LoginOTP method
     * take the LoginOTP details and decode the result and parsing to
     * @BasicCommonParser
     *
     * @return BasicCommonParser
     */
    @FormUrlEncoded
    @POST("/appapi/mobileappdata.php?pgsrc=2&untype=2")
    fun LoginOTP(@FieldMap map: ArrayMap<String, String>): Call<BasicCommonParser>

    /**
     * @OtpSubmit method
     * take the OtpSubmit details and decode the result and parsing to
     * @LoginModal
     *
     * @return LoginModal
     */
    @FormUrlEncoded
    @POST("/appapi/mobileappdata.php?pgsrc=3&untype=3")
    fun OtpSubmit(@FieldMap map: ArrayMap<String, String>): Call<LoginModal>

}
