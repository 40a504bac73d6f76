/*
 * Checks an EditText's text against its rules in order, stops at the first failure, and shows that
 * rule's message as the field error.
 */
package com.brileren.internal

import android.widget.EditText
import android.widget.TextView

class EditTextValidator(source: EditText) : FieldValidator() {

  private val textView: TextView = source
  private val rules = ArrayList<BaseValidator>()

  public override fun validate(): Boolean {
    var passed = true
    for (rule in rules) {
      try {
        if (!rule.isValid(textView.text.toString())) {
          passed = false
          textView.error = rule.errorMessage
          break
        }
      } catch (e: RegexpPatternNotSetException) {
        e.printStackTrace()
        passed = false
        textView.error = e.message
        break
      }

    }
    // This is reached when no rule fails, including when the rule list is empty, so any earlier
    // error is cleared.
    if (passed) {
      textView.error = null
    }
    return passed
  }

}
