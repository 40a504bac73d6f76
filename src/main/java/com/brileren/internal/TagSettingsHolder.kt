package com.brileren.internal

/**
 * Holds the SessionManager that TokenManager's tag requests read. TokenManager fills it again on
 * every call.
 */
object TagSettingsHolder {
    @JvmField
    var settings: SessionManager? = null
}
