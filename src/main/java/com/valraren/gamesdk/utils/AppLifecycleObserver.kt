package com.valraren.gamesdk.utils

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.brileren.internal.AnalyticsState
import com.brileren.internal.NetworkHelperProvider
import com.brileren.internal.PlayerDataErrorListener
import com.brileren.internal.ResendCountdown
import com.brileren.internal.SdkUtils
import com.brileren.internal.Tagged

/**
 * Marks foreground state and, through the attached ResendCountdown, reacts to the app being
 * stopped or started.
 */
class AppLifecycleObserver : LifecycleObserver {

    @JvmField
    var isForeground = false
    @JvmField
    var lifecycleCallback: Tagged? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        isForeground = false
        (lifecycleCallback as ResendCountdown?)?.tick()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        isForeground = true
        (lifecycleCallback as ResendCountdown?)?.apply {
            // Bỏ qua các lần quay lại foreground cách nhau dưới 1 giây
            if ((SystemClock.elapsedRealtime() - AnalyticsState.lastEventTime) >= 1000) {
                AnalyticsState.lastEventTime = SystemClock.elapsedRealtime()
                NetworkHelperProvider.getInstance()?.sendRequest(
                    0,
                    target,
                    SdkUtils.createTimePlayerListener(context),
                    PlayerDataErrorListener()
                )
                // The flag stops the callback from being posted again while it is already set.
                if (!canResend.element) {
                    canResend.element = true
                    handler.post(callback)
                }
            }
        }
    }

}
