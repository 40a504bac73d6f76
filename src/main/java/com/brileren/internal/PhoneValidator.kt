/*
 * Accepts a string only if all of it matches Android's general phone-number pattern, and reports
 * failures through the base validator with the validator_phone text.
 */
package com.brileren.internal

import android.content.Context
import android.util.Patterns
import com.valraren.splay.R
import java.util.regex.Pattern

class PhoneValidator(context: Context?) :
    BaseValidator(context!!, PHONE_ERROR_RES) {

    override fun isValid(phone: String): Boolean {

        return PHONE_PATTERN.matcher(phone).matches()
    }

    companion object {
        val PHONE_PATTERN: Pattern = Patterns.PHONE
        val PHONE_ERROR_RES = R.string.validator_phone
    }
}
