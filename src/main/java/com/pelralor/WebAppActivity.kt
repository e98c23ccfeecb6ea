/*
 * Hosts a web app in a WebView and turns JSON events sent from its pages into native Android
 * actions. onCreate picks the start URL from intent extras. That is either a horoscope URL shown
 * under a toolbar, or a login URL taken from the extras or from saved preferences. It also clears
 * the WebView cache when the stored cache flag no longer matches ConstantsNew.CLRFLAG. Pages call
 * AssistedAppEvents.onResponse to log out, open a horoscope copy of this activity, dial, message,
 * email, ask before exiting or hide the loading template. HoroScopeClicked records horoscope mode
 * and decides whether Back closes the activity or is passed to the page.
 */
package com.pelralor

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.login.SplashActivity
import com.pelralor.storage.SharedDataFile
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

class WebAppActivity : AppCompatActivity() {
    var ivBack: AppCompatImageView? = null
    var toolbar: Toolbar? = null
    var txtTool: TextView? = null
    /**
     * Set to 1 only when the activity was opened for a horoscope URL; the toolbar back button and
     * the hardware Back key reset it to 0 and finish.
     */
    var HoroScopeClicked = 0


    /**
     * Opens a WhatsApp send link for a number that arrives URL-encoded and is passed through
     * Config's DecryptCredentials. It is called from the JavaScript bridge thread, which is why
     * the toast is posted with runOnUiThread.
     */
    private fun openWhatsApp(
        countryCode: String,
        whatsappNo: String,
        msg: String
    ) {
        val pm = packageManager
        try {
            val sendIntent = Intent("android.intent.action.VIEW")
            // getPackageInfo throws NameNotFoundException when the package is absent, so control
            // jumps to the toast before any number is decoded.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            var contactNo: String = URLDecoder.decode(whatsappNo)
            contactNo = Config.getInstance().DecryptCredentials(contactNo)
            // A decoded value of "null" (in any case) or an empty value returns silently, with no
            // toast.
            if (contactNo.equals("null", ignoreCase = true))
                return
            if (contactNo.equals("", ignoreCase = true))
                return
            // The phone is "+" plus the decoded country code plus the number; for example, code 91
            // and number 9876543210 give phone=+919876543210. msg is appended as received.
            val url = "https://api.whatsapp.com/send?phone=" + "+" + Config.getInstance()
                .DecryptCredentials(URLDecoder.decode(countryCode)) + contactNo + "&text=" + msg
            sendIntent.setPackage("com.whatsapp")
            sendIntent.data = Uri.parse(url)
            // If no activity resolves the intent, nothing happens and no message is shown.
            if (sendIntent.resolveActivity(pm) != null) {
                startActivity(sendIntent)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            runOnUiThread { Config.getInstance().showToast(this, "whatsApp_not_installed") }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    lateinit var webView: WebView
    private var webUrl: String? = ""
    var memberName: String? = ""
    var RM_NAME: String? = ""
    var RM_PHOTO_URL: String? = ""
    var photoUrl = ""
    var content = ""
    lateinit var layout: View

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {

        ConstantsNew.transParentStatusBar(this)
        super.onCreate(savedInstanceState)
        Log.e("LoginSucess", "LoginSucess-3")
        setContentView(R.layout.activity_web_app)
        Log.e("LoginSucess", "LoginSucess-3:1")
        webView = findViewById(R.id.webView)
        layout = findViewById(R.id.template)
        // Posted to the main looper, so it runs after onCreate returns. Credentials are saved only
        // when all three values are non-empty, so a partial set never overwrites stored values.
        Handler().post {

            if (!ConstantsNew.matriId.isNullOrEmpty() && !ConstantsNew.password.isNullOrEmpty() && !ConstantsNew.LOGINURL.isNullOrEmpty()){
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.MATRIID, ConstantsNew.matriId)
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.PASSWORD, ConstantsNew.password)
                SharedDataFile.sharedDataContext().savePref(ConstantsNew.WEBVIEWURL, ConstantsNew.LOGINURL)

                Log.e("LoginSucess", "LoginSucess-7")

            }

        }
        Log.e("LoginSucess", "LoginSucess-6"+ConstantsNew.CLRFLAG+" --- "+SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG,""))
        // Flags a cache clear once for each new CLRFLAG value. For example, if the stored value is
        // empty and CLRFLAG is "2", the cache is cleared and "2" is stored; a later launch with
        // "2" stored does not set the flag here.
        if (SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG,"")=="" ||  SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG,"")!=ConstantsNew.CLRFLAG){
            ConstantsNew.flagCacheClear=true
            SharedDataFile.sharedDataContext().savePref(ConstantsNew.CCLRFLAG,ConstantsNew.CLRFLAG)
        }
        Log.e("LoginSucess", "LoginSucess-5"+ConstantsNew.flagCacheClear)
        if (intent != null) {
            // Horoscope mode hides the greeting template at once. If the toolbar setup fails, the
            // error is only printed and the page still loads.
            if (intent.getStringExtra("VIEWHOROSCOPE") == "TRUE") {
                layout.visibility = View.GONE
                webUrl = intent.getStringExtra("VIEWHOROSCOPEURL")
                HoroScopeClicked = 1
                try {
                    toolbar = findViewById(R.id.toolbars)
                    toolbar!!.visibility = View.VISIBLE
                    setSupportActionBar(toolbar)
                    ivBack = toolbar!!.findViewById(R.id.back_press)
                    txtTool = toolbar!!.findViewById(R.id.textTool)
                    ivBack!!.setOnClickListener {
                        if (HoroScopeClicked == 1) {
                            HoroScopeClicked = 0
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent.getStringExtra("FROMLOGIN") == "login" || intent.getStringExtra("FROMLOGIN") == "spalsh" || intent.getStringExtra("FROMLOGIN") =="push") {
                Log.e("LoginSucess", "LoginSucess-4")
                memberName = intent.getStringExtra("MEMBERNAME")
                RM_NAME = intent.getStringExtra("RM_NAME")
                RM_PHOTO_URL = intent.getStringExtra("RM_PHOTO_URL")
                webUrl = intent.getStringExtra("LOGINWEBVIEWURL")?: SharedDataFile.sharedDataContext().getPref(ConstantsNew.WEBVIEWURL, "")
            }
        }
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        // The argument decides whether disk files are also cleared. When the flag is set, the
        // block below clears them again along with history and form data.
        webView.clearCache(ConstantsNew.flagCacheClear)
        webSetting.loadWithOverviewMode = true
        webSetting.domStorageEnabled = true
        webSetting.displayZoomControls = false
        webSetting.allowFileAccess = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // The template shows the member and manager names over the WebView until a page sends
        // page_rendered.
        val tvName = layout.findViewById<TextView>(R.id.tvName)
        tvName.text = "Hi $memberName"
        val tvContent = layout.findViewById<TextView>(R.id.tvContent)
        tvContent.text = getString(R.string.tv_content)
        val tvManager = layout.findViewById<TextView>(R.id.tvhName)
        tvManager.text=RM_NAME
        if(ConstantsNew.flagCacheClear){
            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()
        }

        webView.webViewClient = object : MyWebViewClient(this, webView,this) {
            // Every navigation is loaded inside this same WebView; returning true keeps it from
            // leaving the app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view!!.loadUrl(it) };
                return true
            }

            // Overrides the older four-argument error callback and only logs the failure.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                Log.d("mydateag", failingUrl + errorCode + description)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d("mydateag", "$url -- onPageStarted")
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)
                Log.d("mydateag", "$url -- PAGEFINISHED")

            }


        }
        // Pages reach the bridge as AssistedAppEventClick.onResponse(json). It is registered
        // before loadUrl so the first page can use it.
        webView.addJavascriptInterface(AssistedAppEvents(), "AssistedAppEventClick")
        webUrl?.let { webView.loadUrl(it) }
    }

    /**
     * Its methods are called from JavaScript on a WebView background thread, so any view changes
     * are wrapped in runOnUiThread.
     */
    inner class AssistedAppEvents {

        /**
         * Every message must contain event_name. A missing key or malformed JSON throws
         * JSONException, which is printed; unknown event names are ignored.
         */
        @JavascriptInterface
        fun onResponse(response: String) {
            Log.d("WebAppsResponse", response + "")
            try {
                val receivedObj = JSONObject(response)
                val event_name = receivedObj.getString("event_name")
                when (event_name) {
                    "Logout" -> {
                        // Wipes credentials and the cache flag both in memory and in preferences.
                        // The next launch then finds no stored CCLRFLAG and sets flagCacheClear.
                        ConstantsNew.LOGINURL = ""
                        ConstantsNew.matriId = ""
                        ConstantsNew.password = ""
                        ConstantsNew.CLRFLAG = ""
                        SharedDataFile.sharedDataContext().delete(ConstantsNew.MATRIID)
                        SharedDataFile.sharedDataContext().delete(ConstantsNew.PASSWORD)
                        SharedDataFile.sharedDataContext().delete(ConstantsNew.WEBVIEWURL)
                        SharedDataFile.sharedDataContext().delete(ConstantsNew.CCLRFLAG)
                        runOnUiThread {
                            webView.clearCache(true)
                            webView.clearHistory()
                            webView.clearFormData()
                        }
                        finish()
                        startActivity(Intent(this@WebAppActivity, SplashActivity::class.java))
                    }
                    "ViewHoroscope" -> {
                        // Assigns this activity's own intent property before starting a new
                        // WebAppActivity in horoscope mode, so getIntent returns the new intent
                        // from here on.
                        intent = Intent(applicationContext, WebAppActivity::class.java)
                        intent.putExtra("VIEWHOROSCOPE", "TRUE")
                        intent.putExtra("VIEWHOROSCOPEURL", receivedObj.getString("VIEWHOROSCOPEURL"))
                        startActivity(intent)
                    }
                    "DIALPAD" -> {
                        // ACTION_DIAL only fills in the dialer with the number; nothing is called
                        // until the user confirms.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(
                            "tel:" + receivedObj.getString("MobileNumber"))
                        startActivity(intent)
                    }
                    "viewphwhatsapp" -> openWhatsApp(
                        receivedObj.getString("countryCode"),
                        receivedObj.getString("whatsappNo"),
                        receivedObj.getString("msg")
                    )
                     "EmailCompose" -> {
                        // Targets the Gmail package directly and wraps the intent in a chooser
                        // titled "Send mail".
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(receivedObj.getString("Email")))
                        emailIntent.type = "text/html"
                        emailIntent.putExtra(Intent.EXTRA_TEXT, receivedObj.getString("body"))
                        emailIntent.setPackage("com.google.android.gm")
                        startActivity(Intent.createChooser(emailIntent, "Send mail"))
                    }
                    "EXITPOPUP" -> runOnUiThread {
                        val builder = AlertDialog.Builder(this@WebAppActivity)
                        builder.setMessage("Do you want to exit?")
                            .setCancelable(true)
                            .setPositiveButton("EXIT") { _, id ->
                                finish()
                            }
                            .setNegativeButton("No") { dialog, id -> dialog.cancel() }
                        val alert: AlertDialog = builder.create()
                        // The buttons exist only once the dialog is shown, so their colours are
                        // set in the show listener.
                        alert.setOnShowListener {

                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@WebAppActivity.applicationContext, R.color.colorPrimary))
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this@WebAppActivity.applicationContext, R.color.colorPrimary))
                        }
                        alert.show()
                    }
                    "page_rendered" -> runOnUiThread { layout.visibility = View.GONE }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Back always returns true, so the system never finishes the activity by itself. Outside
     * horoscope mode, the page decides what Back does through appBackEventHandler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (HoroScopeClicked == 1) {
                HoroScopeClicked = 0
                finish()
            } else {
                webView.loadUrl("javascript:appBackEventHandler()")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
