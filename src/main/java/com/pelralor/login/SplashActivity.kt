/*
 * Runs a splash screen that tries to log the user in automatically with stored credentials, then
 * opens the web view screen on success or LoginActivity otherwise. onCreate calls bindview, which
 * starts an FCM token fetch, gets the LoginVm and, if the network is up, waits 2000 ms before
 * calling movetoanotherScreen. That method reads push extras from the launch intent into fields,
 * calls LoginAPICall and registers the result and error observers. handleLiveData later reads
 * those fields and launchIntent, so it must run after movetoanotherScreen has filled them.
 */
package com.pelralor.login

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.pelralor.AppSignatureHelper
import com.pelralor.R
import com.pelralor.WebAppActivity
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.databinding.SplashactivityBinding
import com.pelralor.login.Modal.LoginModal
import com.pelralor.login.viewmodal.LoginVm
import com.pelralor.storage.SharedDataFile
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

class SplashActivity : AppCompatActivity() {
    lateinit var launchIntent: Intent
    /**
     * These four fields stay null or 0 unless movetoanotherScreen copies them from the launch
     * intent. They are forwarded only on the push path in handleLiveData.
     */
    var messagetypes: String? = null
    var beginTime: String? = null
    var endTime: String? = null
    var notification_id = 0
    private lateinit var mLoginViewModel: LoginVm
    lateinit var binding: SplashactivityBinding
    /**
     * Without a network only a toast is shown, and the activity stays on the splash layout with no
     * timer and no navigation.
     */
    private fun bindview() {
        binding  = DataBindingUtil.setContentView(this@SplashActivity, R.layout.splashactivity);
        // The token fetch starts on the next line and completes asynchronously, so this logs the
        // value saved on an earlier run, or an empty one.
        Log.d("TOKENFCM",SharedDataFile.sharedDataContext().getPref(ConstantsNew.TOKEN_ID, "").toString())
        getTokenfireBase()
        mLoginViewModel = LoginVm()
        // This replaces the instance from the line above with one scoped to this activity through
        // ViewModelProviders, and the observers use this one.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginVm::class.java)
        if(ConstantsNew.isNetworkAvailable()) {
            Handler().postDelayed({
                val appSignatureHelper = AppSignatureHelper(this)
                appSignatureHelper.appSignatures
                Log.d("CHECKING", "CHECKING 1")
                // launchIntent is lateinit and set only here, so movetoanotherScreen and
                // handleLiveData must run after this line.
                launchIntent = intent
                Log.d("CHECKING", "CHECKING 2")
                movetoanotherScreen()
            }, 2000) }  else
            Toast.makeText(
                this,
                resources.getString(R.string.check_network_connection),
                Toast.LENGTH_SHORT
            ).show()
    }
    /**
     * When the task fails, nothing is saved. When it succeeds, the token is saved even if it is
     * null, because only the log line is guarded.
     */
    private fun getTokenfireBase() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@OnCompleteListener
                    }
                    val token: String? = task.result?.token
                    if (token != null) {
                        Log.d("TOKENFCM", token)
                    }
                    SharedDataFile.sharedDataContext().savePref(ConstantsNew.TOKEN_ID, token, 1);
                })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar is styled before super.onCreate, so it is in place before the layout is
        // set in bindview.
        ConstantsNew.transParentStatusBar(this)
        super.onCreate(savedInstanceState)
        bindview()


    }

    private fun handleErrorData() {
        // Any non-null error string, whatever its content, ends the splash and opens
        // LoginActivity.
        mLoginViewModel.error.observe(this, Observer<String> {
            if (it != null) {
                Log.d("LOGINRESPONSE", "LOGINRESPONSE" + it)
                // A failed login goes to LoginActivity, as a refused one does.
                finish()
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            }
        })
    }

    private fun handleLiveData() {
        mLoginViewModel.getLoginDetails().observe(this, Observer<LoginModal> {
            // Only ERRCODE 0 together with RESPONSECODE 1 counts as success. For example, ERRCODE
            // 0 with RESPONSECODE 0 goes to the else branch and LoginActivity. On success DATA is
            // asserted non-null, so a null DATA throws here.
            if(it.ERRCODE==0 && it.RESPONSECODE==1) {
                val intent = Intent(this@SplashActivity, WebAppActivity::class.java)
                // These values are kept in static fields on ConstantsNew for other screens to
                // read, in addition to the extras.
                ConstantsNew.LOGINURL = it.DATA!!.WEBVIEW.WEBVIEWURL
                ConstantsNew.matriId =  it.DATA!!.CON_MATRIID
                ConstantsNew.password =  it.DATA!!.PASSWORD
                ConstantsNew.CLRFLAG = it.DATA!!.WEBVIEW.CCLRFLAG;
                // The push flag comes from the intent that started this activity, which is why
                // launchIntent must already be set.
                if (launchIntent.getBooleanExtra(ConstantsNew.FROM_PUSH_NOTIFICATION, false)
                ) {
                    intent.putExtra("FROMLOGIN", "push")
                    intent.putExtra("LOGINWEBVIEWURL", it.DATA!!.WEBVIEW.WEBVIEWURL)
                    intent.putExtra("MEMBERNAME", it.DATA!!.MEMBERNAME)
                    intent.putExtra("RM_PHOTO_URL", it.DATA!!.RM_PHOTO_URL)
                    intent.putExtra("RM_NAME", it.DATA!!.RM_NAME)
                    intent.putExtra("RM_PHOTO_URL", it.DATA!!.RM_PHOTO_URL)
                    intent.putExtra("message_type", messagetypes)
                    intent.putExtra("beginTime", beginTime)
                    intent.putExtra("endTime", endTime)
                    try {
                        // The NotificationManager is fetched once and cached in ConstantsNew. The
                        // id is 0 when the launch intent had no notification_id. Exceptions are
                        // only printed, so navigation still happens.
                        if (ConstantsNew.NOTIFICATION == null) {
                            ConstantsNew.NOTIFICATION =
                                this@SplashActivity
                                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        }
                        ConstantsNew.NOTIFICATION!!.cancel(notification_id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // The "spalsh" value is sent as it stands.
                    intent.putExtra("FROMLOGIN", "spalsh")
                    intent.putExtra("LOGINWEBVIEWURL", it.DATA!!.WEBVIEW.WEBVIEWURL)
                    intent.putExtra("MEMBERNAME", it.DATA!!.MEMBERNAME)
                    intent.putExtra("RM_PHOTO_URL", it.DATA!!.RM_PHOTO_URL)
                    intent.putExtra("RM_NAME", it.DATA!!.RM_NAME)
                    intent.putExtra("RM_PHOTO_URL", it.DATA!!.RM_PHOTO_URL)
                }
                // The target is started before finish, so the splash does not stay in the back
                // stack.
                startActivity(intent)
                finish()
            } else
            {
                finish()
                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        })

    }

    /**
     * The stored MATRIID is encrypted through Config, while the stored PASSWORD is sent as it was
     * saved. If either comes out empty, the login call is skipped and LoginActivity opens.
     */
    private fun movetoanotherScreen() {
        Log.d("CHECKING", "CHECKING 3")
        val encryptedUsername: String? =
            Config.getInstance().encryptmymobilenumber(
                SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, ""
                ).toString(), ""
            )
        val encryptedPassword: String =
            SharedDataFile.sharedDataContext().getPref(
                ConstantsNew.PASSWORD,
                ""
            ) as String

        if (encryptedUsername != null && encryptedUsername.isNotEmpty() && encryptedPassword.isNotEmpty()) {
            Log.d(
                "CHECKING",
                "CHECKING 4"
            )
            // These extras are present when the activity was launched from a notification, and
            // they stay null or 0 otherwise.
            messagetypes = launchIntent.getStringExtra("messageType")
            beginTime = launchIntent.getStringExtra("beginTime")
            endTime = launchIntent.getStringExtra("endTime")
            notification_id = launchIntent.getIntExtra("notification_id", 0)
            var stringbody:String="";
            // "landing" becomes the sixth LoginAPICall argument, and it is empty when absent.
            if(launchIntent.getStringExtra("landing")!=null)
            {
                stringbody =  launchIntent.getStringExtra("landing")!!;
            }
            Log.e("MsgType",  "MsgType" + messagetypes)
            // Two keys are read: "messageType" decides the branch, while "messagetype" supplies
            // the value sent, or "messageType" when it is absent. A missing "senderid" is sent
            // empty.
            if (!messagetypes.isNullOrEmpty()) {
                val sendmsg = launchIntent.getStringExtra("messagetype") ?: messagetypes
                if(sendmsg!=null) {
                    val sendby= launchIntent.getStringExtra("senderid") ?: ""
                    mLoginViewModel.LoginAPICall(
                        encryptedUsername, encryptedPassword, "splash", sendby,
                        sendmsg,stringbody,"1"
                    )
                }
            }
            else
            {
                // Without a message type, every optional argument is empty, including the last
                // one, which is "1" on the push branch.
                mLoginViewModel.LoginAPICall(
                    encryptedUsername,
                    encryptedPassword,
                    "splash",
                    "","","",""
                )
            }
            // Both observers are registered only when a login call was attempted, so the else
            // branch never observes.
            handleLiveData()
            handleErrorData()
        } else {
            finish()
            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
            startActivity(intent)
        }
    }
}
