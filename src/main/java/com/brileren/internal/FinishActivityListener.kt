/*
 * Dialog button listener that finishes the activity hosting the given PurchaseDialogFragment, for
 * any button.
 */
package com.brileren.internal

import android.content.DialogInterface

internal class FinishActivityListener(val fragment: PurchaseDialogFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.activity!!.finish()
    }
}
