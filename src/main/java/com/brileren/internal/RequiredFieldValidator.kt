package com.brileren.internal

import android.content.Context
import android.text.TextUtils
import com.valraren.splay.R

/**
 * Validator that requires that the input field be filled out.
 *
 *
 * The default implementation treats any entered text as input being valid, suitable for a "base field required" condition.
 */
class RequiredFieldValidator(context: Context?) : BaseValidator(context!!, errorRes) {

    /**
     * Returns false if the input text is empty, otherwise true.
     */
    override fun isValid(text: String): Boolean {
        // TextUtils.isEmpty only checks for length 0, so text made only of spaces counts as valid.
        return !TextUtils.isEmpty(text)
    }

    /**
     * Kept in the companion so it can be passed to the superclass constructor.
     */
    companion object {
        @JvmField
        val errorRes = R.string.validator_empty
    }
}
