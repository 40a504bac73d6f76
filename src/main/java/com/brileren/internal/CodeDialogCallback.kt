/*
 * Forwards an entered code through AppUtils.forwardXsollaEvent for serverId, sent as the session's
 * userId, a hyphen and the code; a null serverId throws.
 */
package com.brileren.internal

import android.app.AlertDialog
import android.content.Context
import android.view.View

class CodeDialogCallback(val context: Context, val serverId: String?) :
    DialogActionListener {
    override fun onAction(view: View, code: String, dialog: AlertDialog) {
        AppUtils.forwardXsollaEvent(
            serverId!!, context, SessionManager.getInstance(
                context
            )!!.userId + "-" + code
        )
    }
}
