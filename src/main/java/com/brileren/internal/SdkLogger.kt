package com.brileren.internal

import android.content.Context
import android.util.Log

/**
 * Ghi log debug của SDK (SplayGameSDK.logger, BaseFragment.logger). Chỉ ghi khi log được bật
 * (SplayGameSDK.setEnableLog, theo showLog của cấu hình).
 */
class SdkLogger() {

    private var context: Context? = null

    constructor(context: Context?) : this() {
        this.context = context
    }

    fun log(msg: String?) {
        val prefs = context?.let { SessionManager.getInstance(it) } ?: SessionManager.instance
        if (prefs != null && prefs.isEnableLog) {
            Log.d("SplayGameSDK", msg ?: "null")
        }
    }
}
