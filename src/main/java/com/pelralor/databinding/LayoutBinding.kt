/*
 * Base for bindings that only look up views: it hands the root to ViewDataBinding with no observed
 * fields, and every binding callback does nothing and reports no change and no pending work.
 */
package com.pelralor.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * The part of a generated binding that a layout without variables or expressions has: nothing to
 * bind, only its views.
 */
abstract class LayoutBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
