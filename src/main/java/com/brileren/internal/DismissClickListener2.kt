/*
 * Closes the dialog whichever button was clicked, ignoring which.
 */
package com.brileren.internal

import android.content.DialogInterface

class DismissClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
