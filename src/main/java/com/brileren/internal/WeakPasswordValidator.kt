/*
 * Rejects four fixed weak passwords and accepts every other string, including an empty one.
 */
package com.brileren.internal

import android.content.Context
import android.text.TextUtils

class WeakPasswordValidator(context: Context?, messageId: Int) :
    BaseValidator(context!!, messageId) {
    override fun isValid(password: String): Boolean {

        // Example: "123456" gives false through the first test; "abc123" matches none of the four
        // and gives true.
        return if (TextUtils.equals(password, "123456")) false else !(TextUtils.equals(
            password,
            "abcdef"
        ) || TextUtils.equals(password, "111111") || TextUtils.equals(
            password,
            "aaaaaa"
        ))
    }
}
