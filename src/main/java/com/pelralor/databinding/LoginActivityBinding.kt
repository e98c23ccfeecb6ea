/*
 * Finds the login screen's views once, when the binding is built over the inflated root; an id
 * missing from that layout makes findViewById give null, and construction fails on the non-null
 * property.
 */
package com.pelralor.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.pelralor.R

class LoginActivityBinding(root: View) : LayoutBinding(root) {
    val parLay: View = root.findViewById(R.id.par_lay)
    val matriIdEmailTxtInputLayout: TextInputLayout = root.findViewById(R.id.matri_id_email_txt_input_layout)
    val matriIdExt: EditText = root.findViewById(R.id.matri_id_ext)
    val textLayoutPassword: TextInputLayout = root.findViewById(R.id.text_layout_password)
    val etPassword: EditText = root.findViewById(R.id.et_password)
    val loginBtn: Button = root.findViewById(R.id.login_btn)
    val btnLoginViaOtpTxt: TextView = root.findViewById(R.id.btn_login_via_otp_txt)
}
