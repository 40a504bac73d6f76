package com.brileren.internal

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession

/**
 * Nút của dialog nhắc cập nhật tài khoản. Sau khi người dùng đọc thông báo, đăng nhập vẫn thành
 * công: phiên được gửi đi qua broadcast "com.brileren.login.success".
 */
class UpdateAccountDialogListener(private val session: SplaySession) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Same broadcast as the user-info success path: email is cleared before it is sent.
        val intent = Intent("com.brileren.login.success")
        val data = Bundle()
        session.email = ""
        data.putParcelable("com.valraren.gamesdk.user", session)
        intent.putExtras(data)
        LocalBroadcastManager.getInstance(SplayGameSDK.currentActivity!!).sendBroadcast(intent)
        AppUtils.handleLoginSuccess(SplayGameSDK.currentActivity, session.userName)
    }
}
