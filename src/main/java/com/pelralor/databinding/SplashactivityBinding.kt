/*
 * The splash layout gets a binding that exposes only its root view.
 */
package com.pelralor.databinding

import android.view.View

class SplashactivityBinding(root: View) : LayoutBinding(root)
