/*
 * Offers assertNotNull, which throws NullPointerException for a null name only when isDebug is
 * true and logLevel is at most 3.
 */
package com.brileren.internal

object DebugLog {
    // never true in release builds
    private val isDebug = !"release".equals("release", ignoreCase = true)
    private val logLevel = 3

    fun assertNotNull(className: String?) {
        if (isDebug && logLevel <= 3) {
            className!!
        }
    }
}
