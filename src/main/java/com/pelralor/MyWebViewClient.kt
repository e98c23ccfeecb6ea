package com.pelralor

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web app's WebViewClient; WebAppActivity overrides what it handles.
 */
open class MyWebViewClient(val activity: Activity, val webView: WebView, val context: Context) : WebViewClient()
