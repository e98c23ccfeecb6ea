package com.pelralor.login.viewmodal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.pelralor.AssistedAppState
import com.pelralor.R
import com.pelralor.common.BasicCommonParser
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.common.RequestTypeNew
import com.pelralor.login.Modal.LoginModal
import com.pelralor.retrofitconnect.ApiInterface
import com.pelralor.retrofitconnect.NetRequestListener
import com.pelralor.storage.SharedDataFile
import retrofit2.Call
import retrofit2.Response

class LoginviaOTPVM: ViewModel(), NetRequestListener {

    /**
     * Each field carries either a parsed server answer or, after a failure, a fresh object whose
     * only field set here is MESSAGE.
     */
    var OtpGenarateData = MutableLiveData<BasicCommonParser>()
    var OtpVertifyData = MutableLiveData<LoginModal>()

    fun LoginOtpGenerate( username: String) {
        var RequestCall: Call<BasicCommonParser>? = null

        // The device id is read with the app-wide context held by AssistedAppState and sent as
        // text.
        val id = Config.getInstance().getDeviceId(AssistedAppState.getInstance().context)

        // Unlike the login request, this array has no password, sender or landing entries and adds
        // the device id; the token falls back to the default given when none is stored.
        val request = arrayOf(
            Config.getInstance().encryptmymobilenumber(username, ""),ConstantsNew.APP_VERSION_CODE,
            SharedDataFile.sharedDataContext().getPref( ConstantsNew.TOKEN_ID, "").toString(),
            id.toString(),
             ConstantsNew.APP_TYPE,"3",ConstantsNew.ENV
        )

        val body = RequestParamsBuilder().buildParams(RequestTypeNew.LOGINOTP, request)
        val retrofit = ApiClient.getInstance().getRetrofit()
        // If Retrofit or the service is missing, RequestCall stays null, no request is sent and
        // neither field changes, so an observer gets no answer at all.
        if (retrofit != null) {
            val iconnect = retrofit.create(ApiInterface::class.java)
            if (iconnect != null)
                RequestCall = iconnect.LoginOTP(body!!)
        }
        if (RequestCall != null) {
            ApiClient.getInstance()
                .enqueueRequest(RequestCall, this, RequestTypeNew.LOGINOTP)
        }
    }
    fun OTPGenarate(): MutableLiveData<BasicCommonParser> {
     return OtpGenarateData
    }

    fun OTPVerifyData(): MutableLiveData<LoginModal> {
        return OtpVertifyData
    }
    /**
     * A failed request posts an answer that is no success, with the network message, so the
     * screen stops waiting and says so.
     */
    override fun onReceiveError(requestCode: Int, Error: String, apiurl: String) {
        val message = AssistedAppState.getInstance().context.getString(R.string.check_network_connection)
        when (requestCode) {
            RequestTypeNew.LOGINOTP -> OtpGenarateData.value = BasicCommonParser().apply { MESSAGE = message }
            RequestTypeNew.OTPSUBMIT -> OtpVertifyData.value = LoginModal().apply { MESSAGE = message }
        }
    }

    /**
     * A successful code request is parsed as BasicCommonParser, while a code submission is parsed
     * as LoginModal, the same type the password login delivers.
     */
    override fun onReceiveResult(requestCode: Int, response: Response<*>, apiurl: String) {
        when (requestCode) {
            RequestTypeNew.LOGINOTP -> OtpGenarateData.value=
                ApiClient.getInstance().parseBody(response, BasicCommonParser::class.java)
            RequestTypeNew.OTPSUBMIT-> OtpVertifyData.value=
                ApiClient.getInstance().parseBody(response, LoginModal::class.java)

        }
    }

    /**
     * The user name is encrypted the same way as in LoginOtpGenerate, while the code is sent as
     * typed; the last entry of the array is a fixed literal.
     */
    fun otpVerify(userName: String, otpnumber: String) {
        var RequestCall: Call<LoginModal>? = null

        val request = arrayOf(
         Config.getInstance().encryptmymobilenumber(userName, ""),otpnumber,ConstantsNew.APP_VERSION_CODE,
         SharedDataFile.sharedDataContext().getPref( ConstantsNew.TOKEN_ID, "").toString(),
         ConstantsNew.APP_TYPE,"3",
         ConstantsNew.ENV,"1")

        val body = RequestParamsBuilder().buildParams(RequestTypeNew.OTPSUBMIT, request)
        val retrofit = ApiClient.getInstance().getRetrofit()
        if (retrofit != null) {
            val iconnect = retrofit.create(ApiInterface::class.java)
            if (iconnect != null)
                RequestCall = iconnect.OtpSubmit(body!!)
        }
        // The call is enqueued under OTPSUBMIT, the code both callbacks route to OtpVertifyData.
        if (RequestCall != null) {
            ApiClient.getInstance()
                .enqueueRequest(RequestCall, this, RequestTypeNew.OTPSUBMIT)
        }
    }
}
