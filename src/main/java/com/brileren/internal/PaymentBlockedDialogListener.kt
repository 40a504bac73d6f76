package com.brileren.internal

import android.content.DialogInterface

/**
 * Nút của dialog "tài khoản bị chặn thanh toán": chỉ đóng dialog, không mở màn hình thanh toán.
 */
class PaymentBlockedDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
