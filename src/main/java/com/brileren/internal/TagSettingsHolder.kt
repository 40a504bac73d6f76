package com.brileren.internal

/**
 * Holds the SessionManager that OneSignalTagSender's tag requests read. OneSignalTagSender fills
 * it again on every call.
 */
object TagSettingsHolder {
    @JvmField
    var settings: SessionManager? = null
}
