package com.brileren.internal

import android.content.DialogInterface
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Nút của dialog báo mã KOL chưa được nhận: đóng dialog rồi mở lại dialog nhập mã KOL.
 */
class KolRetryDialogListener(private val sdk: SplayGameSDK) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        DialogHelper.showDialog(SplayGameSDK.currentActivity, KolInputDialogListener(sdk))
    }
}
