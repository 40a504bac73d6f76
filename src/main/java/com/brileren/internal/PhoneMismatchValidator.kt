/*
 * Accepts a phone only when it differs from the value given at construction, and TextUtils.equals
 * treats two nulls as equal.
 */
package com.brileren.internal

import android.content.Context
import android.text.TextUtils

class PhoneMismatchValidator(errorMessageRes: Int, context: Context?, origValue: String?) :
  BaseValidator(context!!, errorMessageRes) {
  val originalPhone: String?

  override fun isValid(phone: String): Boolean {
    return !TextUtils.equals(phone, originalPhone)
  }

  init {
    originalPhone = origValue
  }
}
