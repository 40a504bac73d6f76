package com.brileren.internal

/**
 * String.format over the first [count] values of [args]; for example the OneSignal user URL from
 * the app key and the user id.
 */
object StringFormatter {
    @JvmStatic
    fun format(args: Array<Any?>, count: Int, pattern: String): String {
        return String.format(pattern, *args.copyOf(count))
    }
}
