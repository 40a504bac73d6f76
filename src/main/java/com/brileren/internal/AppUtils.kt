package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.android.volley.Response
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Các hàm tiện ích dùng chung của SDK: mạng, chuỗi, thiết bị, tracking, tệp cấu hình mã hóa,
 * sau đăng nhập (đếm thời gian chơi) và mở các hộp thoại của SDK.
 */
class AppUtils {

    companion object {

        // Bộ đếm thời gian chơi của lần đăng nhập hiện tại (handleLoginSuccess)
        private var playTimeRunning: Ref.BooleanRef? = null
        private var playTimeHandler: Handler? = null
        private var playTimeRunnable: TimeoutRunnable? = null

        @JvmStatic
        @Suppress("DEPRECATION")
        fun isNetworkConnected(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * Cắt chuỗi còn 100 ký tự, độ dài tối đa của một giá trị tham số Firebase Analytics.
         */
        @JvmStatic
        fun truncateTo100(text: String?): String? {
            if (text == null) {
                return null
            }
            return if (text.length > 100) text.substring(0, 100) else text
        }

        /**
         * Ví dụ 1234567 cho "1,234,567".
         */
        @JvmStatic
        fun formatThousands(value: Number): String {
            return NumberFormat.getNumberInstance(Locale.US).format(value)
        }

        /**
         * Ngày của thời điểm [time] (mili giây), dạng dd/MM/yyyy.
         */
        @JvmStatic
        fun formatDate(time: Long): String {
            return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(time))
        }

        @JvmStatic
        fun getCurrentTime(): Long {
            return System.currentTimeMillis()
        }

        /**
         * MD5 của chuỗi (UTF-8), dạng hex chữ thường.
         */
        @JvmStatic
        fun md5Hex(text: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            val builder = StringBuilder()
            for (b in digest) {
                builder.append(String.format("%02x", b))
            }
            return builder.toString()
        }

        @JvmStatic
        fun getScreenOrientation(activity: Activity): Int {
            return activity.resources.configuration.orientation
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getAppVersionCode(context: Context): Int {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Mã thiết bị game truyền vào SplayGameSDK.init, hoặc ANDROID_ID khi game không truyền.
         */
        @JvmStatic
        fun getDeviceId(context: Context?): String {
            if (context == null) {
                return ""
            }
            val did = SessionManager.getInstance(context).did
            if (!did.isNullOrEmpty()) {
                return did
            }
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }

        /**
         * ThinkingData bật khi tracking_partners của cấu hình có "thinkingdata".
         */
        @JvmStatic
        fun isThinkingDataEnabled(context: Context): Boolean {
            val partners = SessionManager.getInstance(context).getTrackingPartners()
            return partners != null && partners.contains("thinkingdata", ignoreCase = true)
        }

        /**
         * Tham số của sự kiện Firebase ở chế độ GTM: tên và giá trị sự kiện, kèm tài khoản, máy
         * chủ và nhân vật.
         */
        @JvmStatic
        fun buildEventBundle(activity: Activity?, name: String, value: String): Bundle {
            val session = if (activity != null) SessionManager.getInstance(activity) else SessionManager.instance
            val bundle = Bundle()
            bundle.putString("event_name", name)
            bundle.putString("event_value", value)
            bundle.putString("account_id", session?.userId)
            bundle.putString("server_id", session?.getServerId())
            bundle.putString("role_id", session?.getRoleId())
            bundle.putString("role_name", session?.getRoleName())
            return bundle
        }

        /**
         * Sự kiện người chơi quay lại sau [day] ngày, lên AppsFlyer và Firebase.
         */
        @JvmStatic
        fun sendRetentionEvent(activity: Activity, day: Int) {
            val eventName = "vtc_retention_day_$day"
            AppsFlyerLib.getInstance().logEvent(activity, eventName, null)
            FirebaseAnalytics.getInstance(activity).logEvent(eventName, buildEventBundle(activity, eventName, day.toString()))
        }

        /**
         * Dữ liệu tracking máy chủ gửi về được mã hóa Base64; trả về chuỗi JSON bên trong.
         */
        @JvmStatic
        fun decodeTrackingData(activity: Activity, data: String): String {
            return String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
        }

        /**
         * Mã nhập trong hộp thoại mã (dạng "userId-code") cùng máy chủ [serverId].
         */
        @JvmStatic
        fun forwardXsollaEvent(serverId: String, context: Context, data: String) {
            Analytics.logEvent("xsolla", serverId, data)
        }

        @JvmStatic
        fun saveString(context: Context?, value: String, key: String) {
            if (context != null) {
                PrefsHelper.putString(context, key, value)
            }
        }

        /**
         * Đọc tệp [name] trong bộ nhớ riêng của app và giải mã bằng CryptoUtils; null khi chưa có
         * tệp.
         */
        @JvmStatic
        fun readEncryptedFile(context: Context?, name: String): String? {
            val file = File(context!!.filesDir, name)
            if (!file.exists()) {
                return null
            }
            return CryptoUtils.decrypt(file.readText(Charsets.UTF_8))
        }

        /**
         * Mã hóa [content] bằng CryptoUtils rồi ghi vào tệp [name] (ví dụ "config.sdk").
         */
        @JvmStatic
        fun saveEncryptedFile(context: Context?, content: String, name: String) {
            val encrypted = CryptoUtils.encrypt(content) ?: return
            File(context!!.filesDir, name).writeText(encrypted, Charsets.UTF_8)
        }

        /**
         * Việc sau khi đăng nhập thành công (lời báo đăng nhập do nơi gọi gửi): nếu cấu hình
         * bật enable_play_time thì bắt đầu đếm thời gian chơi của [userName]: cứ 5 phút gửi một
         * lần (TimeoutRunnable), khi app vào nền thì gửi phần dư (ResendCountdown qua
         * AppLifecycleObserver).
         */
        @JvmStatic
        fun handleLoginSuccess(context: Context?, userName: String?) {
            if (context == null || userName.isNullOrEmpty()) {
                return
            }
            if (SplayGameSDK.instance?.configuration?.enablePlayTime != 1) {
                return
            }
            stopPlayTime()
            val running = Ref.BooleanRef()
            running.element = true
            val elapsedSeconds = Ref.IntRef()
            val handler = Handler(Looper.getMainLooper())
            val appContext = context.applicationContext
            val runnable = TimeoutRunnable(running, elapsedSeconds, userName, appContext, handler)
            ActivityTracker.appLifecycleObserver.lifecycleCallback =
                ResendCountdown(userName, appContext, running, handler, runnable, elapsedSeconds)
            handler.postDelayed(runnable, 60 * 1000L)
            playTimeRunning = running
            playTimeHandler = handler
            playTimeRunnable = runnable
        }

        /** Stops the play-time count: on the next login, the server's end-of-play answer and a confirmed logout. */
        @JvmStatic
        fun stopPlayTime() {
            playTimeRunning?.element = false
            val runnable = playTimeRunnable
            if (runnable != null) {
                playTimeHandler?.removeCallbacks(runnable)
            }
            ActivityTracker.appLifecycleObserver.lifecycleCallback = null
            playTimeRunning = null
            playTimeHandler = null
            playTimeRunnable = null
        }

        /**
         * Trả lời của máy chủ cho thời gian chơi: status true và error_code 0 là còn được chơi;
         * ngược lại là đã hết thời gian chơi: dừng đếm và hiện hộp thoại (một lần) mà nút của nó
         * đăng xuất (LogoutDialogListener).
         */
        @JvmStatic
        fun createTimePlayerListener(context: Context): Response.Listener<JSONObject> {
            return Response.Listener { response ->
                if (response.optBoolean("status") && response.optInt("error_code") == 0) {
                    return@Listener
                }
                stopPlayTime()
                val activity = ActivityTracker.currentActivity()
                if (activity == null || activity.isFinishing || AnalyticsHolder.isEnabled()) {
                    return@Listener
                }
                AnalyticsHolder.setEnabled(true)
                var message = response.optString("message")
                if (message.isEmpty()) {
                    message = activity.getString(R.string.message_error_play_game_end)
                }
                DialogHelper.showDialog(
                    activity,
                    activity.getString(R.string.title_register_err),
                    message,
                    LogoutDialogListener()
                )
            }
        }

        /**
         * Mở ứng dụng tin nhắn với tin "MID OTP <tên>" gửi 8030 để nhận OTP, như chữ trên nút
         * btn_send_sms.
         */
        @JvmStatic
        fun sendOtpSms(activity: Activity, userName: String?) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8030"))
            intent.putExtra("sms_body", "MID OTP $userName")
            activity.startActivity(intent)
        }

        /**
         * Hộp thoại nhập mã KOL chỉ hiện khi người chơi đã đăng nhập và Activity còn mở.
         */
        @JvmStatic
        fun checkShowPopupKol(activity: Activity): Boolean {
            return !activity.isFinishing && SessionManager.getInstance(activity).accessToken.isNotEmpty()
        }

        /**
         * Chi tiết một tin tức hay sự kiện: trang web khi [link] là địa chỉ http, không thì màn
         * chi tiết của [id].
         */
        @JvmStatic
        fun showDetailDialog(id: Int, link: String, activity: FragmentActivity?, fragmentManager: FragmentManager) {
            LinkDialogFragment(id, activity!!, link).show(fragmentManager, "LinkDialogFragment")
        }

        /**
         * Hộp thoại của SDK theo [topic] (type_dialog_frag): frag_show_ingame_button,
         * frag_show_image_login, frag_show_image_call.
         */
        @JvmStatic
        fun showDialogSdk(topic: String, fragmentManager: FragmentManager) {
            val dialog = BannerDialogFragment()
            val args = Bundle()
            args.putString("KEY_VALUE_LOCAL", topic)
            dialog.arguments = args
            dialog.show(fragmentManager, "BannerDialogFragment")
        }

        @JvmStatic
        fun showKolDetailDialog(fragmentManager: FragmentManager, context: Context?) {
            KolWebviewDialogFragment().show(fragmentManager, "KolWebviewDialogFragment")
        }

        @JvmStatic
        fun showWebViewDialog(context: Context?, fragmentManager: FragmentManager, url: String) {
            WebviewDialogFragment(url).show(fragmentManager, "WebviewDialogFragment")
        }

        /**
         * Sau khi cập nhật thông tin xong: hiện popup banner lúc đăng nhập của game.
         */
        @JvmStatic
        fun showSdkPopup(context: Context?) {
            SplayGameSDK.instance?.showImageActivityWhenLogin()
        }
    }
}
