/*
 * Handles clicks for the locked-account dialog: a tap on btn_cancel logs a click event labelled
 * cancel, then clears the session through the dialog's dataManager. Other view ids are ignored.
 */
package com.brileren.internal

import android.view.View

import com.valraren.splay.R

class LockedAccountCancelHandler(private val dialog: LockedAccountDialog) : ViewClickHandler {

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_cancel -> {
                val label = "cancel"
                Analytics.logEvent(
                    "locked_account_dialog",
                    "click",
                    label,
                    0L
                )
                dialog.dataManager.clearSession()

            }
        }
    }
}
