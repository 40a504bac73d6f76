package com.brileren.internal

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.installreferrer.api.InstallReferrerClient
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.utils.AppLifecycleObserver
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * Khởi tạo SDK (SplayGameSDK.init) và theo dõi Activity.
 *
 * [currentActivity] là Activity của game đã gọi init; [topActivity] là Activity đang ở trên cùng
 * (có thể là AuthenActivity của SDK), theo các callback vòng đời đăng ký lúc init.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    private var registered = false

    /**
     * Tạo SplayGameSDK cùng ApiService, SessionManager và logger, khởi tạo các bộ tracking rồi
     * tải cấu hình từ máy chủ. Gọi lại (ví dụ khi Activity của game được tạo lại) thì dùng lại
     * SDK đã có và tải lại cấu hình.
     */
    fun initialize(activity: Activity, appId: String?, deviceId: String?): SplayGameSDK? {
        SplayGameSDK.currentActivity = activity
        topActivityRef = WeakReference(activity)
        if (!registered) {
            registered = true
            activity.application.registerActivityLifecycleCallbacks(this)
            // Đếm thời gian chơi theo lúc app vào nền / trở lại (AppUtils.handleLoginSuccess)
            ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        }

        val preferenceHelper = SessionManager.getInstance(activity)
        if (!deviceId.isNullOrEmpty()) {
            preferenceHelper.did = deviceId
        }
        val metaData = try {
            activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

        // Máy chủ của SDK: địa chỉ lấy từ meta-data của game, không cố định trong mã
        val api = VolleyManager.getInstance()
        VolleyInitializer.initialize(activity.applicationContext)
        ApiService.requestQueue = VolleyInitializer.getRequestQueue()
        api.apiKey = appId
        api.params["device_id"] = AppUtils.getDeviceId(activity)
        api.baseUrl = metaData?.getString("com.valraren.gamesdk.API_URL")

        val sdk = SplayGameSDK.instance ?: SplayGameSDK()
        sdk.networkHelper = api
        sdk.preferenceHelper = preferenceHelper
        sdk.logger = SdkLogger(activity)
        sdk.apiKey = appId
        SplayGameSDK.instance = sdk

        // Các bộ tracking: Facebook (và meta-data useGTM), Crashlytics, Firebase, AppsFlyer
        sdk.trackFBInstall(activity)
        sdk.initCrashlytic(activity)
        sdk.firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        try {
            sdk.facebookLogger = AppEventsLogger.newLogger(activity)
        } catch (e: Exception) {
            // Facebook SDK chưa khởi tạo được (thiếu com.facebook.sdk.ApplicationId)
            Log.d(SplayGameSDK.TAG, "facebookLogger: " + e.message)
        }
        val devKey = metaData?.getString("com.valraren.gamesdk.APPSFLYER_DEV_KEY")
        if (!devKey.isNullOrEmpty()) {
            preferenceHelper.appFlyerKey = devKey
        }
        sdk.appsFlyer = AppsFlyerLib.getInstance()
        if (!preferenceHelper.appFlyerKey.isNullOrEmpty()) {
            sdk.appsFlyer!!.init(preferenceHelper.appFlyerKey!!, AppsFlyerLogListener(), activity.applicationContext)
            sdk.appsFlyer!!.start(activity)
        }
        Analytics.init(activity)
        AdvertIdTask(activity).execute()
        startInstallReferrer(activity)

        sdk.loadConfig()
        return sdk
    }

    private fun startInstallReferrer(activity: Activity) {
        val referrerClientRef = Ref.ObjectRef<InstallReferrerClient?>()
        try {
            referrerClientRef.element = InstallReferrerClient.newBuilder(activity).build()
            referrerClientRef.element!!.startConnection(InstallReferrerListener(referrerClientRef))
        } catch (e: Exception) {
            // Không có Google Play trên máy: bỏ qua nguồn cài đặt
            Log.d(SplayGameSDK.TAG, "installReferrer: " + e.message)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        topActivityRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (topActivityRef?.get() === activity) {
            topActivityRef = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    companion object {

        private var topActivityRef: WeakReference<Activity>? = null

        /**
         * Trạng thái cấu hình: "loaded", "failed" hay "unavailable" (không có mạng); null khi
         * chưa tải xong.
         */
        @JvmField
        var configState: String? = null

        @JvmField
        val appLifecycleObserver = AppLifecycleObserver()

        @JvmStatic
        fun currentActivity(): Activity? {
            return SplayGameSDK.currentActivity
        }

        @JvmStatic
        fun topActivity(): Activity? {
            return topActivityRef?.get() ?: SplayGameSDK.currentActivity
        }

        @JvmStatic
        fun onConfigLoaded() {
            configState = "loaded"
            Log.d(SplayGameSDK.TAG, "config loaded")
        }

        @JvmStatic
        fun onConfigFailed() {
            configState = "failed"
            Log.d(SplayGameSDK.TAG, "config failed")
        }

        @JvmStatic
        fun onConfigUnavailable() {
            configState = "unavailable"
            Log.d(SplayGameSDK.TAG, "config unavailable: no network")
        }

        @JvmStatic
        fun onDefaultLanguageSet() {
            Log.d(SplayGameSDK.TAG, "default language: " + currentActivity()?.let { LanguageUtils.getLanguage(it) })
        }

        /**
         * Khóa và giá trị gửi kèm sự kiện tracking của tài khoản (ApiService.sendTrackingEvent).
         */
        @JvmStatic
        fun eventKeys(): Array<String> {
            return arrayOf("account_id")
        }

        @JvmStatic
        fun eventValues(): Array<String?> {
            return arrayOf(SessionManager.instance?.userId)
        }

        /**
         * Như [eventKeys], thêm máy chủ và nhân vật đang chơi.
         */
        @JvmStatic
        fun roleEventKeys(): Array<String> {
            return arrayOf("account_id", "server_id", "role_id", "role_name")
        }

        @JvmStatic
        fun roleEventValues(): Array<String?> {
            val session = SessionManager.instance
            return arrayOf(session?.userId, session?.getServerId(), session?.getRoleId(), session?.getRoleName())
        }
    }
}
