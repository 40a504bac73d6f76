/*
 * Counts down three minutes in one-second steps, writing the seconds left into the resend text.
 * When it ends, it hides that text and shows the send-OTP text.
 */
package com.brileren.internal

import android.os.CountDownTimer
import android.text.Html
import android.view.View
import com.valraren.splay.R

class OtpCountdownTimer(
    private val owner: UpdateInfoOtpFragment
) : CountDownTimer(180000L, 1000L) {
    // italic markup around the remaining seconds
    private val italicStart = "<i>"
    private val italicEnd = "</i>"

    override fun onTick(l: Long) {
        val html = owner.hostContext.getString(
            R.string.txt_sent_otp_again,
            italicStart + l / 1000 + italicEnd
        )
        owner.resendOtpText.text = Html.fromHtml(html)
    }

    override fun onFinish() {
        owner.sendOtpText!!.visibility = View.VISIBLE
        owner.resendOtpText!!.visibility = View.GONE

        // after finish, show button send otp again
        val html = owner.hostContext.getString(R.string.txt_sent_otp)
        owner.sendOtpText!!.text = Html.fromHtml(html)
    }
}
