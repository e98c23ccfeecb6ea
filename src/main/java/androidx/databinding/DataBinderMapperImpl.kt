/*
 * Picks the binding class for an inflated layout by its resource id and wraps the root view in it;
 * only the login, OTP-login and splash layouts are mapped.
 */
package androidx.databinding

import android.view.View
import com.pelralor.R
import com.pelralor.databinding.LoginActivityBinding
import com.pelralor.databinding.LoginViaOtpActivityBinding
import com.pelralor.databinding.SplashactivityBinding

/**
 * What the data-binding compiler generates: DataBindingUtil asks it for the binding of a layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Any other layout id gives null, so the caller gets no binding for that layout.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.login_activity -> LoginActivityBinding(view)
            R.layout.login_via_otp_activity -> LoginViaOtpActivityBinding(view)
            R.layout.splashactivity -> SplashactivityBinding(view)
            else -> null
        }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    /**
     * Tags are never resolved: every tag maps to layout id 0.
     */
    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
