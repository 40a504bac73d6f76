package com.brileren.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.Button
import com.valraren.splay.R

/**
 * Builds and shows the SDK's dialogs. None of them closes on Back or an outside tap: the user
 * has to press a button, so the listener always runs.
 */
object DialogHelper {

    /**
     * Dialog whose text is chosen by the listener's type. The listener gets the positive button.
     *
     * For [KolInputDialogListener] the dialog holds an EditText `R.id.edt_kol_code` for the code,
     * and the positive button does not close it: the listener reads the code from the dialog
     * (`(dialog as AlertDialog).findViewById<EditText>(R.id.edt_kol_code)`) and the dialog stays
     * open until `onSendDataKOLSuccess` dismisses it. "Bỏ qua" only closes it.
     */
    @JvmStatic
    fun showDialog(context: Context?, listener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.notice)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok, listener)
        when (listener) {
            is PaymentBlockedDialogListener -> builder.setMessage(R.string.dialog_payment_blocked_message)
            is UpdateAccountDialogListener -> builder.setMessage(R.string.dialog_update_account_message)
            is KolRetryDialogListener -> builder.setMessage(R.string.dialog_kol_retry_message)
            is KolInputDialogListener -> {
                builder.setTitle(R.string.dialog_kol_input_title)
                    .setView(R.layout.dialog_kol_input)
                    .setNegativeButton(R.string.dialog_skip, null)
                val dialog = builder.show()
                // Replaces the button's own click handling, which would close the dialog.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
                return
            }
        }
        builder.show()
    }

    /**
     * One-button dialog; [listener] runs when the button is pressed, after which the dialog closes.
     * [title] may be null for a dialog without a title.
     */
    @JvmStatic
    fun showDialog(context: Context?, title: String?, message: String?, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok, listener)
            .show()
    }

    /**
     * One-button [OneButtonDialog]; [holder] is told when the views exist, when the button is
     * pressed and when the dialog closes.
     */
    @JvmStatic
    fun showDialog(context: Context?, title: String?, message: String?, holder: OneButtonHolder) {
        val dialog = OneButtonDialog(context!!, holder)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok)) { _, _ ->
            holder.onAction1Clicked(dialog)
        }
        dialog.setOnDismissListener { holder.onDismiss(dialog) }
        dialog.show()
    }

    /**
     * Message without a title; the button closes the dialog and passes itself to [listener].
     */
    @JvmStatic
    fun showInfoDialog(context: Context?, message: String?, listener: ViewClickHandler) {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { view ->
            dialog.dismiss()
            listener.onClick(view)
        }
    }

    /**
     * Asks a guest to create an account (btn_ok) or go on as a guest (btn_guest_login). Either
     * button closes the dialog and passes itself to [listener]; with no tap for 5 s,
     * btn_guest_login is pressed.
     */
    @JvmStatic
    fun showGuestAccountDialog(activity: Activity?, listener: ViewClickHandler) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_guest_account, null)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.notice)
            .setView(view)
            .setCancelable(false)
            .create()
        val guestLoginButton = view.findViewById<Button>(R.id.btn_guest_login)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val timer = DialogTimeoutTimer(guestLoginButton, activity!!, listener, dialog, guestLoginButton)
        guestLoginButton.setOnClickListener { v ->
            timer.cancel()
            dialog.dismiss()
            listener.onClick(v)
        }
        okButton.setOnClickListener { v ->
            timer.cancel()
            dialog.dismiss()
            listener.onClick(v)
        }
        dialog.show()
        timer.start()
    }
}
