/*
 * Dismisses the dialog on click, whichever button index is passed.
 */
package com.brileren.internal

import android.content.DialogInterface

class DialogCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
