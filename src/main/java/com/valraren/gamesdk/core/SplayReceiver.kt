package com.valraren.gamesdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.models.SplayTransResult

/**
 * Lớp [SplayReceiver] nhận các broadcast nội bộ (LocalBroadcastManager) của SDK và chuyển chúng
 * tới các hàm tương ứng. Game đăng ký nó cho các action `com.brileren.login.success`,
 * `login.error`, `login.cancel`, `logout.success`, `logout.error` và `purchase.finished`.
 */
abstract class SplayReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The session travels under "com.valraren.gamesdk.user", errors under
        // "com.brileren.gamesdk.error", the purchase under "com.valraren.gamesdk.transaction" with
        // its error text under "com.valraren.gamesdk.transaction.error".
        when (intent.action) {
            "com.brileren.login.success" -> onLoginSuccess(intent.getParcelableExtra<SplaySession>("com.valraren.gamesdk.user"))
            "com.brileren.login.error" -> onLoginError(intent.getStringExtra("com.brileren.gamesdk.error"))
            "com.brileren.login.cancel" -> onLoginCancel()
            "com.brileren.logout.success" -> onLogoutSuccess()
            "com.brileren.logout.error" -> onLogoutError(intent.getStringExtra("com.brileren.gamesdk.error"))
            "com.brileren.purchase.finished" -> onPurchaseFinished(
                intent.getStringExtra("com.valraren.gamesdk.transaction.error"),
                intent.getParcelableExtra<SplayTransResult>("com.valraren.gamesdk.transaction")
            )
        }
    }

    /**
     * Đăng nhập thành công.
     */
    abstract fun onLoginSuccess(session: SplaySession?)

    /**
     * Đăng nhập lỗi.
     */
    abstract fun onLoginError(error: String?)

    /**
     * Người dùng hủy đăng nhập.
     */
    abstract fun onLoginCancel()

    /**
     * Đăng xuất thành công.
     */
    abstract fun onLogoutSuccess()

    /**
     * Đăng xuất lỗi.
     */
    abstract fun onLogoutError(error: String?)

    /**
     * Kết thúc thanh toán.
     * @param error nội dung lỗi, null khi thanh toán thành công
     * @param result kết quả giao dịch khi thanh toán thành công
     */
    abstract fun onPurchaseFinished(error: String?, result: SplayTransResult?)
}
