/*
 * Checks that a confirmation text field repeats a first field's value, and shows or clears an
 * error on the confirmation field's layout to match; validate returns the outcome as a boolean.
 */
package com.brileren.internal

import android.content.Context
import android.text.TextUtils
import com.google.android.material.textfield.TextInputLayout
import com.valraren.splay.R

class ConfirmFieldValidator(val firstField: TextInputLayout, val confirmField: TextInputLayout) :
    FieldValidator() {
    val errorLayout: TextInputLayout = confirmField
    val context: Context = confirmField.context
    val errorMessageRes = confirmErrorMessageRes
    /**
     * Valid only when the first field is non-empty and both texts are equal, e.g. "abc" and "abc"
     * pass while two empty fields fail; editText!! throws if either layout has no edit text.
     */
    override fun validate(): Boolean {
            var valid = false

            val fieldValue =
                this.firstField.editText!!.text.toString()
            val confirmValue =
                this.confirmField.editText!!.text.toString()
            if (!TextUtils.isEmpty(fieldValue) && fieldValue == confirmValue) {
                this.errorLayout.error = null
                this.errorLayout.isErrorEnabled = false
                valid = true
            } else {
                this.errorLayout.isErrorEnabled = true
                this.errorLayout.error = context.getString(this.errorMessageRes)
            }

            return valid
        }
    companion object {
        @JvmField
        val confirmErrorMessageRes: Int = R.string.validator_confirm
    }
}
