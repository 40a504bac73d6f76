/*
 * Counts down five seconds in one-second ticks and shows the seconds left on a button. At the end
 * it closes the dialog and fires the click handler as if the view had been clicked.
 */
package com.brileren.internal

import android.app.AlertDialog
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import com.valraren.splay.R

class DialogTimeoutTimer(private val button: Button,
                         private val context: Context,
                         private val listener: ViewClickHandler?,
                         private val dialog: AlertDialog,
                         private val view: View?) : CountDownTimer(5000, 1000) {

    override fun onFinish() {
        if (listener != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            // If a listener is given, view must be non-null too, or this line throws.
            listener.onClick(view!!)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 3999 ms left shows 3.
        button.text = context.getString(R.string.lbl_title_dialog_out_timer, "" + millisUntilFinished / 1000)
    }
}
