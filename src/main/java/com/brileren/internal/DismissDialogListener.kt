/*
 * Click listener that dismisses the dialog on any button press.
 */
package com.brileren.internal

import android.content.DialogInterface

class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
