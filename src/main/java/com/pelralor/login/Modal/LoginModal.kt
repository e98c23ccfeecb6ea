/*
 * Adds one nullable DATA record, null by default, to BasicCommonParser.
 */
package com.pelralor.login.Modal

import com.pelralor.common.BasicCommonParser

data class LoginModal(
        var DATA: DATA? = null
) : BasicCommonParser()
