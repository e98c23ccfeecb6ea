/*
 * Handles sign-in with an id and password. bindview wires the views: tapping the background hides
 * the keyboard, typing clears field errors, and the login button or the keyboard's send action
 * calls LoginMe. LoginMe checks both fields and the network, shows a progress dialog, asks LoginVm
 * to log in, then observes its result and error LiveData. A successful answer stores session
 * values in ConstantsNew and opens WebAppActivity. The awaitingAnswer flag makes sure a failure
 * message is only shown for an attempt the user started.
 */
package com.pelralor.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelralor.R
import com.pelralor.WebAppActivity
import com.pelralor.common.AnalyticsManager
import com.pelralor.common.ConstantsNew
import com.pelralor.common.MyProgressDialog
import com.pelralor.databinding.LoginActivityBinding
import com.pelralor.login.viewmodal.LoginVm
import com.google.android.material.snackbar.Snackbar
import java.util.Locale

class LoginActivity : AppCompatActivity() {
    lateinit var binding: LoginActivityBinding
    /**
     * Set to 1 when the user submits and reset to 0 once a failure snackbar is shown.
     */
    var awaitingAnswer = 0
    private lateinit var mLoginViewModel: LoginVm

    lateinit var myProgressDialog: MyProgressDialog
    private fun bindview() {
        binding = DataBindingUtil.setContentView(this,R.layout.login_activity)
        myProgressDialog= MyProgressDialog()
        // ADJUST_RESIZE shrinks the layout while the keyboard is open, so the fields stay visible
        // above it.
        window
            .setSoftInputMode(
                WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_RESIZE)

        //viewmodel initalization
        mLoginViewModel = LoginVm()
        // ViewModelProviders scopes the instance to this activity, so it survives configuration
        // changes such as rotation.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginVm::class.java)

        binding.btnLoginViaOtpTxt.setOnClickListener {
            AnalyticsManager.sendEvent("Login-Android", "LoginViaOTP", "LoginWithOTP-Click")
            startActivity(Intent(this, LoginViaOtpActivity::class.java))
        }

        binding.parLay.setOnClickListener {
            // Tapping empty space on the screen hides the soft keyboard.
            val inputManager: InputMethodManager = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(binding.parLay.windowToken,  0)
        }
        binding.loginBtn.setOnClickListener {
            awaitingAnswer = 1
            LoginMe()
        }

        // Only the IME send action submits the form and consumes the event; any other action
        // returns false so default handling still runs.
        binding.etPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {

                val inputManager: InputMethodManager = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(binding.etPassword.windowToken,  0)
                LoginMe()
                awaitingAnswer = 1
                true
            } else false
        }

        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // count is the number of characters just inserted, so the error is cleared on
                // typing but not on a pure deletion. Typing "a" gives count 1 and clears it, while
                // a backspace gives count 0 and leaves it.
                if(count > 0) {
                    binding.textLayoutPassword.error = ""
                }

            }
            override fun afterTextChanged(s: Editable?) {

            }
        })

        binding.matriIdExt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if(count > 0) {
                    binding.matriIdEmailTxtInputLayout.error = ""
                }

            }
            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    fun LoginMe(){
        // Upper-casing with Locale.ROOT gives the same result on every device locale. The password
        // is sent exactly as typed.
        val matriidemail : String = binding.matriIdExt.text.toString().toUpperCase(Locale.ROOT)
        val password : String = binding.etPassword.text.toString()
        binding.matriIdEmailTxtInputLayout.error  = ""
        binding.textLayoutPassword.error  = ""
        // Only one error is shown per attempt: if both fields are blank, the first else-if matches
        // and only the id error appears.
        if(matriidemail.trim().isNotEmpty() && password.trim().isNotEmpty()) {
            if(ConstantsNew.isNetworkAvailable()){
                myProgressDialog.showDialog(this)

                // The four empty strings fill the remaining parameters of the view model call.
                mLoginViewModel.LoginAPICall(matriidemail, password, "login","","","","")
                handleLiveData()
                handleErrorData()
            }else
            {

                val snackBar = Snackbar.make(binding.parLay, resources.getString(R.string.check_network_connection), Snackbar.LENGTH_LONG)
                snackBar.show()
            }

        } else if (matriidemail.trim().isEmpty() )  {
            binding.matriIdEmailTxtInputLayout.error  = resources.getString(R.string.matriid_error)
        }else if (password.trim().isEmpty() )  {
            binding.textLayoutPassword.error  = resources.getString(R.string.password_error)
        }
    }

    private fun handleLiveData() {
        mLoginViewModel.getLoginDetails().observe(this, Observer {


            myProgressDialog.dismissDialog()
            // Success needs both ERRCODE 0 and RESPONSECODE 1. Any other pair, such as ERRCODE 0
            // with RESPONSECODE 0, goes to the failure branch.
            if (it.ERRCODE==0 && it.RESPONSECODE==1) {
                Log.e("LoginSucess","LoginSucess-1")


                val intent = Intent(this, WebAppActivity::class.java)
                // These values are kept in process-wide ConstantsNew fields rather than in
                // preferences. DATA is force-unwrapped, so a success response without DATA throws.
                ConstantsNew.LOGINURL = it.DATA!!.WEBVIEW.WEBVIEWURL

                ConstantsNew.matriId= it.DATA!!.CON_MATRIID
                ConstantsNew.password = it.DATA!!.PASSWORD

                ConstantsNew.CLRFLAG = it.DATA!!.WEBVIEW.CCLRFLAG

                intent.putExtra("FROMLOGIN", "login")
                    // Passes whatever flagCacheClear ConstantsNew already holds; this screen does
                    // not set it.
                    intent.putExtra("flagCacheClear", ConstantsNew.flagCacheClear)
                    intent.putExtra("LOGINWEBVIEWURL", it.DATA!!.WEBVIEW.WEBVIEWURL)
                    intent.putExtra("MEMBERNAME", it.DATA!!.MEMBERNAME)
                    intent.putExtra("RM_PHOTO_URL", it.DATA!!.RM_PHOTO_URL)


                intent.putExtra("CONTENT",it.DATA!!.DECLINE_DEFAULT_CONTENT)
                intent.putExtra("RM_NAME",it.DATA!!.RM_NAME)
                intent.putExtra("RM_PHOTO_URL",it.DATA!!.RM_PHOTO_URL)

                startActivity(intent)
                Log.e("LoginSucess","LoginSucess-2")

                // Finishing removes the login screen from the back stack, so pressing back in the
                // web screen does not return here.
                finish()
            }
            else{
                // Shows the server MESSAGE only for an attempt the user started, then clears the
                // flag.
                if(awaitingAnswer== 1) {
                    awaitingAnswer=0
                    val snackBar = Snackbar.make(binding.parLay, "" + it.MESSAGE, Snackbar.LENGTH_LONG)
                    snackBar.show()
                }
            }
            // Once the result has been handled, the view model's field is replaced with an empty
            // MutableLiveData.
            mLoginViewModel.mLoginDataList = MutableLiveData()
        })




    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are bound only after super.onCreate has run.
        bindview()
    }

    private fun handleErrorData() {
        // Any emission, null included, dismisses the progress dialog; only a non-null code is
        // logged.
        mLoginViewModel.error.observe(this, Observer { errorCode ->
            myProgressDialog.dismissDialog()
            if (errorCode != null) {

                Log.d("LOGINRESPONSE","LOGINRESPONSE"+errorCode)

            }
        })

    }

}
