package com.brileren.internal

import android.content.DialogInterface

/**
 * Closes the dialog for any button pressed.
 */
class DialogDismissListener3 : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
