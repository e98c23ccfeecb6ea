/*
 * Finds the OTP sign-in screen's views once over the inflated root; as with the login binding, an
 * absent id fails construction on its non-null property.
 */
package com.pelralor.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.pelralor.R

class LoginViaOtpActivityBinding(root: View) : LayoutBinding(root) {
    val layoutPar: View = root.findViewById(R.id.layout_par)
    val toolbars: View = root.findViewById(R.id.toolbars)
    val backPress: View = root.findViewById(R.id.back_press)
    val loginViaOtpLayout: View = root.findViewById(R.id.login_via_otp_layout)
    val textInputMatridLayout: TextInputLayout = root.findViewById(R.id.text_input_matrid_layout)
    /**
     * Same id name as the login screen's field, but each binding looks it up in its own layout.
     */
    val matriIdExt: EditText = root.findViewById(R.id.matri_id_ext)
    val loginViaOtpLinear: View = root.findViewById(R.id.login_via_otp_linear)
    val loginOtpViaBtn: Button = root.findViewById(R.id.login_otp_via_btn)
    /**
     * AppScreensTest expects this group GONE and loginViaOtpLayout VISIBLE right after the screen
     * starts.
     */
    val otpLayout: View = root.findViewById(R.id.otp_layout)
    val otpTextInputLayout: TextInputLayout = root.findViewById(R.id.otp_text_input_layout)
    val otpExt: EditText = root.findViewById(R.id.otp_ext)
    val otpLayoutLinear: View = root.findViewById(R.id.otp_layout_linear)
    val otpVerifyBtn: Button = root.findViewById(R.id.otp_verify_btn)
    val resendOtpBtn: TextView = root.findViewById(R.id.resend_otp_btn)
}
