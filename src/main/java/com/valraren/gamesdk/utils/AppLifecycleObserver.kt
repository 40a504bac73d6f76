/*
 * Tracks whether the app is in the foreground through lifecycle ON_START and ON_STOP events, and
 * drives the play-time countdown held in lifecycleCallback. On stop it ticks the countdown. On
 * start it sends a time-player request with value 0, but only if at least 1000 ms have passed
 * since AnalyticsHolder.lastEventTime. It then posts the resend runnable unless its flag is
 * already set.
 */
package com.valraren.gamesdk.utils

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.brileren.internal.AnalyticsHolder
import com.brileren.internal.AppUtils
import com.brileren.internal.PlayerDataErrorListener
import com.brileren.internal.ResendCountdown
import com.brileren.internal.VolleyManager
import com.brileren.internal.PlayTimeCallback

class AppLifecycleObserver : LifecycleObserver {

    @JvmField
    var isForeground = false
    @JvmField
    var lifecycleCallback: PlayTimeCallback? = null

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
            if ((SystemClock.elapsedRealtime() - AnalyticsHolder.lastEventTime) >= 1000) {
                // Example: lastEventTime is 10000 and now is 10800, so 800 < 1000 and the start
                // event is skipped. At 11200 it passes and the stored time moves to 11200.
                AnalyticsHolder.lastEventTime = SystemClock.elapsedRealtime()
                VolleyManager.getInstance()?.sendTimePlayerRequest(
                    0,
                    phone,
                    AppUtils.createTimePlayerListener(context),
                    PlayerDataErrorListener()
                )
                // Setting the flag before posting means later foreground events do not post
                // mRunnable again while the flag stays true.
                if (!isCanResend.element) {
                    isCanResend.element = true
                    mHandler.post(mRunnable)
                }
            }
        }
    }

}
