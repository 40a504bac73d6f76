/*
 * Calls OneSignal's notification permission request from a suspend function.
 */
package com.brileren.internal

import com.onesignal.OneSignal

class RequestPermissionCoroutine {
    suspend fun requestPermission() {
        OneSignal.Notifications.requestPermission(false)
    }
}
