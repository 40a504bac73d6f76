/*
 * Closes the dialog whichever button was pressed; the button index is ignored.
 */
package com.brileren.internal

import android.content.DialogInterface

class AnyButtonDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
