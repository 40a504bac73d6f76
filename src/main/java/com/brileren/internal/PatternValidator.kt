/*
 * Checks that a whole string matches the regular expression in pattern, using matches(). Calling
 * isValid before pattern is set throws RegexpPatternNotSetException.
 */
package com.brileren.internal

import android.content.Context
import java.util.regex.Pattern

class PatternValidator(context: Context?, errorMsgId: Int) : BaseValidator(context!!, errorMsgId) {

    var pattern: Pattern? = null

    @Throws(RegexpPatternNotSetException::class)
    override fun isValid(matchString: String): Boolean {

        return if (pattern != null) {
            pattern!!.matcher(matchString).matches()
        } else {
            throw RegexpPatternNotSetException()
        }
    }
}
