/*
 * Stand-in for com.onesignal.OneSignal (OneSignal SDK v5, which Maven Central does not serve
 * here). Only the members the project calls. It logs what it is given (android.util.Log, tag
 * "OneSignal") and asks nothing.
 */
package com.onesignal

import android.util.Log

/**
 * The OneSignal push SDK.
 */
object OneSignal {

    /**
     * Notification permission.
     */
    object Notifications {

        /**
         * There is no push service here, so the permission is never granted.
         */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean {
            Log.i("OneSignal", "requestPermission fallbackToSettings=$fallbackToSettings")
            return false
        }
    }
}
