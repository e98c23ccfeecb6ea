/*
 * Shows and hides one blocking, indeterminate spinner dialog per instance, kept in progress.
 * showDialog builds a new ProgressDialog unless one is already showing. dismissDialog hides it and
 * clears the field so the next show starts fresh, and both methods swallow exceptions.
 */
package com.pelralor.common

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.ProgressBar
import androidx.core.content.ContextCompat

class MyProgressDialog {
    val TAG = MyProgressDialog::class.java.simpleName
    var progress: ProgressDialog? = null
        private set


    fun dismissDialog() {
        try {
            if (progress == null) {
                progress = null
                return
            }
            progress?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
                progress = null
            }
        } catch (e: Exception) {
        }

    }

    fun showDialog(context: Context) {
        try {
            if (progress != null && progress!!.isShowing) {
                return
            }
            progress = null

            progress = ProgressDialog(context)
            progress!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = progress!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val wlp = window.attributes
                if (wlp != null) {
                    wlp.gravity = Gravity.CENTER_HORIZONTAL
                    // The context must be an Activity, or the cast throws and the catch leaves the
                    // dialog built but unshown; a finishing activity also skips show.
                    if (!(context as Activity).isFinishing) {
                        progress!!.show()
                    }
                    val bar = ProgressBar(context)

                    bar.indeterminateDrawable?.setColorFilter(
                        ContextCompat.getColor(context,android.R.color.black), PorterDuff.Mode.SRC_IN)

                    // Content is set after show, replacing the default layout with a black-tinted
                    // spinner; back presses and outside taps cannot dismiss it.
                    progress!!.setContentView(bar)
                    progress!!.setCancelable(false)
                    progress!!.setCanceledOnTouchOutside(false)
                }
            }
        } catch (e: Exception) {
        }

    }


}
