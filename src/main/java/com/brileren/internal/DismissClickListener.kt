/*
 * Dialog button handler that closes the dialog whatever button was pressed.
 */
package com.brileren.internal

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
