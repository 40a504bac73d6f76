/*
 * Checks one text field against its validators in the order they were added. It shows the first
 * failing validator's message on the layout, or clears the error when every validator passes; with
 * no validators it simply clears and returns true.
 */
package com.brileren.internal

import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList

class ValidatedInputField (
    private val inputLayout: TextInputLayout
) : FieldValidator() {

    private val validators = ArrayList<BaseValidator>()

    fun addValidator(validator: BaseValidator){
        validators.add(validator)
    }

    override fun validate(): Boolean {
        for (validator: BaseValidator in validators) {

            try {
                // The text is read again for each validator, and a layout without an EditText
                // throws here.
                val fieldValue: String = inputLayout.editText!!.text.toString()
                if (!validator.isValid(fieldValue)) {
                    inputLayout.isErrorEnabled = true
                    inputLayout.error = validator.errorMessage
                    return false
                }
            } catch (e: RegexpPatternNotSetException) {
                e.printStackTrace()
                inputLayout.error = e.message
                return false
            }
        }
        inputLayout.error = null
        inputLayout.isErrorEnabled = false
        return true
    }
}
