/*
 * A dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.brileren.internal

import android.content.DialogInterface

class DismissListener2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
