package com.brileren.internal

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Nút xác nhận của hộp thoại "đã có phiên bản mới": mở trang của game trên cửa hàng để cập nhật.
 */
class ConfirmListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        try {
            val activity = ActivityTracker.currentActivity()!!
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
        } catch (e: Exception) {
            // No store app: the dialog is only closed.
        }
    }
}
