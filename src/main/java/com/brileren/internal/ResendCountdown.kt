/*
 * Handles a play-time tick. After a one-second debounce shared through AnalyticsHolder, it
 * disables resending and cancels the pending timeout runnable. If whole minutes remain, it reports
 * them for the phone, then zeroes the counter.
 */
package com.brileren.internal

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import kotlin.jvm.internal.Ref

internal class ResendCountdown(
    val phone: String,
    val context: Context,
    val isCanResend: Ref.BooleanRef,
    val mHandler: Handler,
    val mRunnable: TimeoutRunnable,
    private val remainingSeconds: Ref.IntRef
) : PlayTimeCallback {

  fun tick() {
    // Ignore calls made within one second of the previous one
    if (SystemClock.elapsedRealtime() - AnalyticsHolder.getLastEventTime() < 1000) {
      return
    }
    AnalyticsHolder.setLastEventTime(SystemClock.elapsedRealtime())

    isCanResend.element = false
    mHandler.removeCallbacks(mRunnable)
    if (remainingSeconds.element > 0) {
      // Integer division drops partial minutes: 125 seconds sends 2, while 59 seconds sends
      // nothing but is still reset to 0 below.
      val mins = remainingSeconds.element / 60
      if (mins > 0) {
        VolleyManager.getInstance()?.sendTimePlayerRequest(
            mins,
            phone,
            AppUtils.createTimePlayerListener(context),
            PlayerDataErrorListener())
      }
      remainingSeconds.element = 0
    }
  }
}
