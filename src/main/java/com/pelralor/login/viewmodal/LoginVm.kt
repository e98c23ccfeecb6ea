/*
 * Sends a login request through the shared ApiClient and hands the outcome to observers through
 * two LiveData fields. LoginAPICall picks the credentials by fromPage, builds a request body from
 * a positional array, and enqueues the call with this object as the NetRequestListener. Answers
 * come back through onReceiveResult and onReceiveError under the LOGIN request code, which fill
 * mLoginDataList or error. A screen observes getLoginDetails and error before it calls
 * LoginAPICall.
 */
package com.pelralor.login.viewmodal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.pelralor.common.AnalyticsManager
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.common.RequestTypeNew
import com.pelralor.login.Modal.LoginModal
import com.pelralor.retrofitconnect.ApiInterface
import com.pelralor.retrofitconnect.NetRequestListener
import com.pelralor.storage.SharedDataFile
import retrofit2.Call
import retrofit2.Response

class LoginVm: ViewModel(), NetRequestListener{
    var mLoginDataList = MutableLiveData<LoginModal>()
    val error = MutableLiveData<String>()
    /**
     * _id and pass keep the last values sent; when fromPage is neither "login" nor "splash" they
     * are left unchanged, so the previous call's credentials go out again.
     */
    var _id :String =""
    var pass :String =""

    fun LoginAPICall( username:String,password:String,fromPage:String,senderid:String,msgType:String,Landing:String,notify:String) {
        var RequestCall: Call<LoginModal>? = null

        // From the login screen the raw input is encrypted with encryptmymobilenumber; from splash
        // the values are used exactly as given.
        if (fromPage.equals("login")) {
        _id = Config.getInstance().encryptmymobilenumber(username, "")
        pass = Config.getInstance().encryptmymobilenumber(password, "")

       }else  if (fromPage.equals("splash")) {
        _id = username
        pass = password
       }

        // The values go to buildParams by position under RequestTypeNew.LOGIN, so their order
        // matters; the token read from SharedDataFile falls back to the default given here when
        // none is stored.
        val request = arrayOf(
            _id,pass,ConstantsNew.APP_VERSION_CODE,

            SharedDataFile.sharedDataContext().getPref( ConstantsNew.TOKEN_ID, "").toString(),
            ConstantsNew.APP_TYPE,
            "3",
            ConstantsNew.ENV,
            senderid,msgType,notify,Landing)
        val body = RequestParamsBuilder().buildParams(RequestTypeNew.LOGIN, request)
      val retrofit = ApiClient.getInstance().getRetrofit()
        // With no Retrofit instance or service, RequestCall stays null and nothing is enqueued,
        // yet the analytics event below is still sent.
        if (retrofit != null) {
            val iconnect = retrofit.create(ApiInterface::class.java)
           if (iconnect != null)
               RequestCall = iconnect.Login(body!!)
        }
        if (RequestCall != null) {
            ApiClient.getInstance()
                .enqueueRequest(RequestCall, this, RequestTypeNew.LOGIN)
        }
        AnalyticsManager.sendEvent("Login-Android",
            "LoginScreen", "Submit")
    }

     fun getLoginDetails(): MutableLiveData<LoginModal> {
        return mLoginDataList
    }
    /**
     * Only LOGIN errors are forwarded; assigning value directly needs these callbacks to arrive on
     * the main thread.
     */
    override fun onReceiveError(requestCode: Int, Error: String, apiurl: String) {
        when (requestCode) {
            RequestTypeNew.LOGIN -> error.value= Error
        }
    }

    override fun onReceiveResult(requestCode: Int, response: Response<*>, apiurl: String) {
        when (requestCode) {
            RequestTypeNew.LOGIN -> mLoginDataList.value= ApiClient.getInstance().parseBody(response, LoginModal::class.java)
        }
    }

}
