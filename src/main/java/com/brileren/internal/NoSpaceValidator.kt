/*
 * Rejects any string containing a plain space character (tabs pass) and gives BaseValidator the
 * no-space message resource.
 */
package com.brileren.internal

import android.content.Context
import com.valraren.splay.R

class NoSpaceValidator(context: Context?) : BaseValidator(context!!, messageRes) {
    override fun isValid(password: String): Boolean {
        return !password.contains(" ")
    }

    companion object {
        val messageRes = R.string.validator_string_length_no_space
    }

}
