/*
 * Click listener that dismisses its dialog, whichever button was pressed.
 */
package com.brileren.internal

import android.content.DialogInterface

class AnyButtonCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
