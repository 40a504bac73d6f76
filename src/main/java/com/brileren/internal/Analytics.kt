package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Ghi sự kiện của SDK lên Firebase Analytics và AppsFlyer.
 *
 * Sự kiện gọi API (api_check_device, api_get_config, ...) và màn hình chỉ lên Firebase; sự kiện
 * hành trình người chơi (vtc_..., đăng nhập, đăng ký, mua hàng) lên cả Firebase và AppsFlyer.
 * Trước [init] thì Firebase chưa có, các sự kiện Firebase bị bỏ qua.
 */
object Analytics {

    /**
     * Firebase Analytics; null cho tới khi [init] chạy.
     */
    @JvmField
    var tracker: FirebaseAnalytics? = null

    @JvmField
    var appContext: Context? = null

    /**
     * Khóa AppsFlyer của game (SessionManager.appFlyerKey); null khi chưa có.
     */
    @JvmField
    var devKey: String? = null

    @JvmField
    var appsFlyer: AppsFlyerLib? = null

    /**
     * Gọi nhiều lần không sao: Firebase chỉ tạo một lần.
     */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
        if (tracker == null) {
            tracker = FirebaseAnalytics.getInstance(context.applicationContext)
        }
        AnalyticsHolder.analytics = tracker
        appsFlyer = AppsFlyerLib.getInstance()
        val key = SessionManager.getInstance(context).appFlyerKey
        devKey = if (key.isNullOrEmpty()) null else key
    }

    /**
     * Sự kiện gọi API hay bấm nút: tên sự kiện là [category], kèm action, label và value.
     * Ví dụ logEvent("api_log_out", "error", "error: 5").
     */
    @JvmStatic
    fun logEvent(category: String, action: String, label: String, value: Long = 0) {
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putString("label", label)
        bundle.putLong("value", value)
        tracker?.logEvent(category, bundle)
    }

    /**
     * Màn hình đang mở (screen_view của Firebase).
     */
    @JvmStatic
    fun logScreen(activity: Activity?, screen: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screen)
        if (activity != null) {
            bundle.putString("screen_class", activity.javaClass.simpleName)
        }
        tracker?.logEvent("screen_view", bundle)
    }

    /**
     * Sự kiện hành trình (ví dụ vtc_complete_delete_account) lên AppsFlyer và Firebase.
     */
    @JvmStatic
    fun trackEvent(context: Context?, name: String) {
        AppsFlyerLib.getInstance().logEvent(context ?: appContext, name, null)
        tracker?.logEvent(name, null)
    }

    /**
     * Đăng nhập bằng [method]; [userId] có khi vừa tạo tài khoản.
     */
    @JvmStatic
    fun logLogin(method: String, userId: String? = null) {
        val values = HashMap<String, Any?>()
        values["af_login_method"] = method
        val bundle = Bundle()
        bundle.putString("method", method)
        if (userId != null) {
            values["af_customer_user_id"] = userId
            bundle.putString("user_id", userId)
        }
        AppsFlyerLib.getInstance().logEvent(appContext, "af_login", values)
        tracker?.logEvent("login", bundle)
    }

    /**
     * Lần đăng nhập đầu của tài khoản mới (đăng ký) bằng [method].
     */
    @JvmStatic
    fun logSignUp(method: String) {
        val values = HashMap<String, Any?>()
        values["af_registration_method"] = method
        val bundle = Bundle()
        bundle.putString("method", method)
        AppsFlyerLib.getInstance().logEvent(appContext, "af_complete_registration", values)
        tracker?.logEvent("sign_up", bundle)
    }

    @JvmStatic
    fun trackFirstCompleteLevel(userId: String?, success: Boolean) {
        trackProgress("vtc_first_complete_level", userId, success)
    }

    @JvmStatic
    fun trackCompleteTutorial(userId: String?, success: Boolean) {
        trackProgress("vtc_complete_tutorial", userId, success)
    }

    @JvmStatic
    fun trackCompleteOverTutorial(userId: String?, success: Boolean) {
        trackProgress("vtc_complete_over_tutorial", userId, success)
    }

    private fun trackProgress(name: String, userId: String?, success: Boolean) {
        val values = HashMap<String, Any?>()
        values["account_id"] = userId
        values["af_success"] = success
        val bundle = Bundle()
        bundle.putString("account_id", userId)
        bundle.putBoolean("success", success)
        AppsFlyerLib.getInstance().logEvent(appContext, name, values)
        tracker?.logEvent(name, bundle)
    }

    /**
     * Giao dịch Google Play đã mua (đồng bộ sau đăng nhập) lên AppsFlyer (af_purchase) và
     * Firebase (purchase).
     */
    @JvmStatic
    fun logPurchase(productId: String?, transactionId: String?, price: Double, currency: String?, purchaseDate: Long) {
        val values = HashMap<String, Any?>()
        values["af_content_id"] = productId
        values["af_order_id"] = transactionId
        values["af_revenue"] = price
        values["af_currency"] = currency
        values["purchase_date"] = purchaseDate
        AppsFlyerLib.getInstance().logEvent(appContext, "af_purchase", values)
        val bundle = Bundle()
        bundle.putString("item_id", productId)
        bundle.putString("transaction_id", transactionId)
        bundle.putDouble("value", price)
        bundle.putString("currency", currency)
        bundle.putLong("purchase_date", purchaseDate)
        tracker?.logEvent("purchase", bundle)
    }
}
