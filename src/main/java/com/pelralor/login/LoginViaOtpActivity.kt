/*
 * Signs a user in with a one-time code. In the first step the user enters an id; generateOtp
 * checks it, and generateOTPAPIcall starts the SMS receiver and asks LoginviaOTPVM for a code. A
 * successful answer switches to the code-entry layout and, after one second, registers a broadcast
 * receiver that fills in and submits the code taken from AssistedAppState. In the second step the
 * code is verified either that way or by hand through verifyOtp. A verified login saves its
 * credentials in SharedDataFile, decides whether the web cache should be cleared, and opens
 * WebAppActivity. login_otp_check tracks which step is on screen, and the back handlers use it to
 * return to the id step.
 */
package com.pelralor.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelralor.AssistedAppState
import com.pelralor.R
import com.pelralor.WebAppActivity
import com.pelralor.common.AnalyticsManager
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.common.MyProgressDialog
import com.pelralor.databinding.LoginViaOtpActivityBinding
import com.pelralor.login.viewmodal.LoginviaOTPVM
import com.pelralor.storage.SharedDataFile
import com.google.android.material.snackbar.Snackbar

// Set once an SMS code has been picked up and sent for verification
var is_otp_received = false

class LoginViaOtpActivity : AppCompatActivity(){

    lateinit var binding : LoginViaOtpActivityBinding
    lateinit var mLoginViaOtpVm : LoginviaOTPVM
    /**
     * Set to 1 just before each request is observed and cleared when its snackbar is shown, so one
     * answer triggers at most one message and one SMS listener.
     */
    var awaitingAnswer : Int = 0
    lateinit var myProgressDialog: MyProgressDialog

    /**
     * Filled by generateOtp; resend and verification both read it, so generateOtp has to run
     * first.
     */
    lateinit var username : String
    var otpValue : String = ""
    lateinit var otp_receiver: BroadcastReceiver
    /**
     * Created on the thread that builds the activity, so the delayed SMS setup posted to it runs
     * on that thread.
     */
    val handler = Handler()
    /**
     * True while the code-entry layout is visible; it is compared with == true because it is
     * nullable.
     */
    var login_otp_check: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        ConstantsNew.transParentStatusBar(this)
        super.onCreate(savedInstanceState)
        bindview()
    }

    private fun bindview() {
        binding = DataBindingUtil.setContentView(this, R.layout.login_via_otp_activity)
        mLoginViaOtpVm = LoginviaOTPVM()
        // Fetches the activity-scoped instance from ViewModelProvider, which survives
        // configuration changes.
        mLoginViaOtpVm =  ViewModelProvider(this).get(mLoginViaOtpVm::class.java)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myProgressDialog = MyProgressDialog()

        binding.loginOtpViaBtn.setOnClickListener {
            generateOtp()
        }

        binding.matriIdExt.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the send action submits and consumes the event; other actions fall through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(binding.matriIdExt.getWindowToken(), 0)
                    generateOtp()
                    return true
                }

                return false
            }
        })

        binding.otpVerifyBtn.setOnClickListener {
            verifyOtp()
        }

        binding.otpExt.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(binding.otpExt.getWindowToken(), 0)
                    verifyOtp()
                    return true
                }

                return false
            }
        })

        binding.resendOtpBtn.setOnClickListener{
            // Resend repeats the request for the id captured earlier, without checking the field
            // again.
            generateOTPAPIcall()
        }

        binding.backPress.setOnClickListener {
            // While the code step is shown, back returns to the id step and clears the typed code.
            // Otherwise it closes the screen, in the same way as onBackPressed.
            if(login_otp_check == true) {
                binding.toolbars.visibility = View.VISIBLE
                binding.otpLayout.visibility = View.GONE
                binding.otpLayoutLinear.visibility = View.GONE
                binding.loginViaOtpLayout.visibility = View.VISIBLE
                binding.loginViaOtpLinear.visibility = View.VISIBLE
                login_otp_check = false
                binding.otpExt.setText("")
            }else{
                finish()
            }

        }

    }

    private fun generateOTPAPIcall(){
        // The SMS receiver is started only on API 23 and above; on older versions the code has to
        // be typed by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Config.getInstance().startSmsReceiver(this)
        }

        if(ConstantsNew.isNetworkAvailable()){
            myProgressDialog.showDialog(this)
            // The request and the observer are attached only when a network is available;
            // otherwise only a snackbar is shown.
            mLoginViaOtpVm.LoginOtpGenerate(username)
            OtpGenrateLiveData()
        }else{
            var snackbar = Snackbar.make(binding.layoutPar, resources.getString(R.string.check_network_connection),Snackbar.LENGTH_LONG)
            snackbar.show()
        }
    }

    private fun OtpGenrateLiveData(){
        awaitingAnswer = 1
        mLoginViaOtpVm.OTPGenarate().observe(this , Observer { res ->
            myProgressDialog.dismissDialog()
            if(res.ERRCODE == 0 && res.RESPONSECODE==1){
                login_otp_check = true
                // Keeps the first six characters of the server message; a message shorter than six
                // characters makes substring throw StringIndexOutOfBoundsException.
                otpValue = res.MESSAGE.substring(0,6)
                binding.toolbars.visibility = View.VISIBLE
                binding.otpLayout.visibility = View.VISIBLE
                binding.otpLayoutLinear.visibility = View.VISIBLE
                binding.loginViaOtpLayout.visibility = View.GONE
                binding.loginViaOtpLinear.visibility = View.GONE
                // The success snackbar and the SMS listener are set up only while the flag is
                // still 1, so a repeated delivery after it is cleared only redraws the layout.
                if(awaitingAnswer == 1){
                    awaitingAnswer = 0
                    var snackbar = Snackbar.make(binding.layoutPar, getString(R.string.otp_successfully),Snackbar.LENGTH_LONG)
                    snackbar.show()
                    otppinreceive()
                }

            }else{
                if(awaitingAnswer == 1){
                    awaitingAnswer = 0
                    var snackbar = Snackbar.make(binding.layoutPar, ""+res.MESSAGE,Snackbar.LENGTH_LONG)
                    snackbar.show()
                }

            }
            // After handling, the view model's generate result field is replaced with an empty
            // MutableLiveData.
            mLoginViaOtpVm.OtpGenarateData = MutableLiveData()
        })
    }

    private fun otppinreceive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The setup runs 1000 ms later on the handler's thread, and only on API 23 and above.
            handler.postDelayed({
                AssistedAppState.getInstance().sendotp_topage = true
                // If the earlier SMS wait has timed out, the flag is reset and the receiver is
                // started again before listening for the broadcast.
                if (AssistedAppState.getInstance().receiver_timedout) {
                    AssistedAppState.getInstance().receiver_timedout = false
                    Config.getInstance().startSmsReceiver(this)
                }
                val filter = IntentFilter()
                filter.addAction("EDITMOBILE_SMSRECEIVED")
                otp_receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // The global is_otp_received lets only the first broadcast fill the field
                        // and start verification; later broadcasts are ignored while it stays
                        // true.
                        if (!is_otp_received) {
                            is_otp_received = true
                            binding.otpExt.setText(AssistedAppState.getInstance().smscode)
                            // Moves the cursor to the end of the code that was filled in.
                            binding.otpExt.setSelection(binding.otpExt.getText().toString().length)
                            // Verifies directly with the SMS code, skipping the network check and
                            // progress dialog that verifyOtp uses.
                            mLoginViaOtpVm.otpVerify(username,AssistedAppState.getInstance().smscode)
                            OtpVerifyData()
                        }
                    }
                }
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this
                // receiver.
                ContextCompat.registerReceiver(this, otp_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }, 1000)
        }
    }

    private fun verifyOtp() {
        binding.otpTextInputLayout.setError("")
        var otp = binding.otpExt.text.toString()

        // The trimmed input must be exactly six characters long. "12345" or "1234567" shows
        // otp_error and sends no request.
        if(otp.trim().length ==6 ) {

            if (ConstantsNew.isNetworkAvailable()) {
                myProgressDialog.showDialog(this)
                AnalyticsManager.sendEvent("Login-Android", "LoginViaOTP", "EnterOTP-Submit")
                mLoginViaOtpVm.otpVerify(username, otp)
                OtpVerifyData()
            } else {
                var snackbar = Snackbar.make(
                    binding.layoutPar,
                    resources.getString(R.string.check_network_connection),
                    Snackbar.LENGTH_LONG
                )
                snackbar.show()
            }
        }else{
            binding.otpTextInputLayout.setError(""+resources.getString(R.string.otp_error))

        }
    }


    fun OtpVerifyData(){
        awaitingAnswer = 1
        mLoginViaOtpVm.OTPVerifyData().observe(this , Observer { res ->
            myProgressDialog.dismissDialog()
            if(res.ERRCODE == 0 && res.RESPONSECODE==1){
               // finish only marks the activity to close; the rest of this block still runs and
               // starts the web screen.
               finish()
               var intent = Intent(this, WebAppActivity::class.java)
                // Unlike the password login, the credentials and the URL are saved in
                // SharedDataFile. DATA is force-unwrapped, so a success answer without DATA
                // throws.
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.MATRIID, res.DATA!!.CON_MATRIID)
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.PASSWORD, res.DATA!!.PASSWORD)
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.WEBVIEWURL, res.DATA!!.WEBVIEW.WEBVIEWURL)
                // The cache is cleared when the server flag is new or has changed. Stored "" gives
                // save and true; stored "A" with a server "A" gives false; stored "A" with a
                // server "B" saves "B" and gives true.
                if(SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG, "") != ""){
                    if (SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG,"") == res.DATA!!.WEBVIEW.CCLRFLAG){
                        ConstantsNew.flagCacheClear = false
                    }
                    else{
                        SharedDataFile.sharedDataContext().savePref(ConstantsNew.CCLRFLAG, res.DATA!!.WEBVIEW.CCLRFLAG)
                        ConstantsNew.flagCacheClear = true
                    }
                }else {
                    SharedDataFile.sharedDataContext().savePref(ConstantsNew.CCLRFLAG, res.DATA!!.WEBVIEW.CCLRFLAG)
                    ConstantsNew.flagCacheClear = true
                }
                // These extras use the same keys as the password login, so WebAppActivity gets the
                // same inputs from either path.
                intent.putExtra("FROMLOGIN","login")
                intent.putExtra("flagCacheClear",ConstantsNew.flagCacheClear)
                intent.putExtra("LOGINWEBVIEWURL", res.DATA!!.WEBVIEW.WEBVIEWURL)
                intent.putExtra("MEMBERNAME", res.DATA!!.MEMBERNAME)
                intent.putExtra("RM_PHOTO_URL", res.DATA!!.RM_PHOTO_URL)
                intent.putExtra("CONTENT", res.DATA!!.DECLINE_DEFAULT_CONTENT)
                intent.putExtra("RM_NAME", res.DATA!!.RM_NAME)
                intent.putExtra("RM_PHOTO_URL", res.DATA!!.RM_PHOTO_URL)
                startActivity(intent)

            }else{
                if(awaitingAnswer == 1){
                    awaitingAnswer = 0
                    var snackbar = Snackbar.make(binding.layoutPar, ""+res.MESSAGE,Snackbar.LENGTH_LONG)
                    snackbar.show()
                }

            }
            // After handling, the view model's verify result field is replaced with an empty
            // MutableLiveData.
            mLoginViaOtpVm.OtpVertifyData = MutableLiveData()
        })
    }

    private fun generateOtp() {
        binding.textInputMatridLayout.setError("")
        // The id is used as typed, without upper-casing; the check below only rejects input that
        // is blank after trimming.
        username = binding.matriIdExt.text.toString()
        if(username.trim().length > 0) {
            AnalyticsManager.sendEvent("Login-Android", "LoginViaOTP", "LoginWithOTP-Submit")
            generateOTPAPIcall()
        } else{
            binding.textInputMatridLayout.setError(""+resources.getString(R.string.matriid_error))
        }

    }


    override fun onBackPressed() {
       // Mirrors the backPress button: from the code step it returns to the id step, and from the
       // id step it closes the screen.
       if(login_otp_check == true){
           binding.toolbars.visibility = View.VISIBLE
           binding.otpLayout.visibility = View.GONE
           binding.otpLayoutLinear.visibility = View.GONE
           binding.loginViaOtpLayout.visibility = View.VISIBLE
           binding.loginViaOtpLinear.visibility = View.VISIBLE
           binding.otpExt.setText("")
           login_otp_check = false
       }else{
           finish()
       }

    }

    override fun onPause() {
        super.onPause()

    }
}
