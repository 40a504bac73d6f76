package com.brileren.internal

import android.content.Context
import android.os.Handler
import kotlin.jvm.internal.Ref

/**
 * Re-posts itself every minute. The refs are shared with the caller, which stops the loop by
 * clearing running.
 */
class TimeoutRunnable(val running: Ref.BooleanRef, val elapsedSeconds: Ref.IntRef, val sessionId: String, val context: Context, val handler: Handler) : Runnable {

    override fun run() {
        // When running is false nothing re-posts this, so the loop ends.
        if (!running.element) return

        elapsedSeconds.element += 60 // Tăng thời gian chờ thêm 1 phút
        // Five ticks of 60 give 300 seconds. The request is sent with 5, then the count restarts
        // from 0.
        if (elapsedSeconds.element >= 300) { // Nếu đạt 5 phút thì gọi API
            VolleyManager.getInstance()?.sendTimePlayerRequest(
                5,
                sessionId,
                AppUtils.createTimePlayerListener(context),
                PlayerDataErrorListener()
            )
            elapsedSeconds.element = 0 // Reset thời gian sau khi gọi API
        }
        handler.postDelayed(this, 60 * 1000L) // Chạy lại sau 1 phút
    }
}
