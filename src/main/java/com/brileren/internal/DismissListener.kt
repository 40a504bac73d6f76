/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package com.brileren.internal

import android.content.DialogInterface

class DismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
