package com.valraren.gamesdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.brileren.internal.ActivityLifecycleTracker
import com.valraren.gamesdk.core.SplayGameSDK

/**
 * Application cho game dùng SDK (android:name trong manifest của game). Nó theo dõi các
 * Activity để xử lý intent mở app, ví dụ khi người chơi bấm thông báo cảnh báo bảo mật
 * (MyNewFirebaseManager): hộp thoại được hiện khi SDK đã khởi tạo.
 */
open class SplayApplication : Application() {

    /** SDK đã khởi tạo hay chưa, cập nhật ở mỗi sự kiện Activity. */
    private var sdkReady = false

    /** Intent mở app của Activity hiện tại đã được xử lý chưa. */
    private var launchHandled = false

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker(this))
    }

    companion object {

        @JvmStatic
        fun updateLaunchState(app: SplayApplication) {
            app.sdkReady = SplayGameSDK.instance != null
        }

        @JvmStatic
        fun isLaunchHandled(app: SplayApplication): Boolean {
            return app.launchHandled
        }

        /**
         * Một Activity mới tạo ([isNewActivity]) mang intent mới nên được xử lý lại. Trước khi
         * SDK khởi tạo thì chờ tới lần onResume sau.
         */
        @JvmStatic
        fun handleLaunchIntent(app: SplayApplication, intent: Intent?, activity: Activity, isNewActivity: Boolean) {
            if (isNewActivity) {
                app.launchHandled = false
            }
            if (!app.sdkReady || app.launchHandled) {
                return
            }
            app.launchHandled = true
            SplayGameSDK.instance!!.showNotifyWarringWhenLogin(intent)
        }
    }
}
