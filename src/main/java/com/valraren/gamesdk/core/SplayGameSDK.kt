/*
 * Acts as the game-facing entry point of the SDK: the companion holds the shared instance, the
 * current Activity and the Facebook callback state, and init hands construction to
 * ActivityTracker.initialize. Each method does one of three things. It opens AuthenActivity with a
 * "fragment_name" extra that picks the screen, or it starts a Volley request through networkHelper
 * with a Response.Listener and ErrorListener built by the factory methods below. Otherwise it
 * sends one event to AppsFlyer, the Facebook AppEventsLogger and Firebase Analytics, and also to
 * the SDK's own tracking request and ThinkingData when useGTM is off. Many calls dereference
 * currentActivity, instance and the helper fields with !!, so init must have run and an Activity
 * must be current first.
 */
package com.valraren.gamesdk.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import com.android.volley.Response
import com.appsflyer.AppsFlyerLib
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brileren.internal.RoleLevelTagTask
import com.brileren.internal.PurchaseTagsTask
import com.brileren.internal.ActivityTracker
import com.brileren.internal.Analytics
import com.brileren.internal.ApiService
import com.brileren.internal.AppConfigRequester
import com.brileren.internal.AppConfig
import com.brileren.internal.AppUtils
import com.brileren.internal.BadWordFilter
import com.brileren.internal.Banner
import com.brileren.internal.ConfigErrorListener
import com.brileren.internal.ConfigResponseListener
import com.brileren.internal.DeviceInfo
import com.brileren.internal.DialogHelper
import com.brileren.internal.DismissOnClickListener
import com.brileren.internal.FacebookInviteLoginCallback
import com.brileren.internal.FacebookShareCallback
import com.brileren.internal.ErrorLogListener
import com.brileren.internal.LogoutErrorListener
import com.brileren.internal.KolInputDialogListener
import com.brileren.internal.KolRetryDialogListener
import com.brileren.internal.SdkLogger
import com.brileren.internal.LoginResponseListener
import com.brileren.internal.PaymentBlockedDialogListener
import com.brileren.internal.PrefsHelper
import com.brileren.internal.ResponseParser
import com.brileren.internal.SessionManager
import com.brileren.internal.ShowDialogRunnable
import com.brileren.internal.TransactionParser
import com.brileren.internal.UpdateAccountDialogListener
import com.brileren.internal.UserInfoErrorListener
import com.brileren.internal.UserInfoParser
import com.brileren.internal.UserInfoResponseListener
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.callback.OnInviteFacebookListener
import com.valraren.gamesdk.callback.OnPostFacebookListener
import com.valraren.gamesdk.callback.OnUploadImageListener
import com.valraren.gamesdk.callback.OnrateappListener
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

/**
 * Lớp [SplayGameSDK] là lớp sử dụng SDK Game chính.
 */
@SuppressLint("StaticFieldLeak")
class SplayGameSDK {

    /**
     * networkHelper: thực hiện một số công việc của mạng.
     */
    var networkHelper: ApiService? = null

    /**
     * preferenceHelper: đọc/ghi các giá trị được lưu của SDK.
     */
    var preferenceHelper: SessionManager? = null

    /**
     * apiKey : khóa dùng lưu lên những sự kiện từ khách hàng để trackinng lên hệ thống.
     */
    var apiKey: String? = null

    /**
     * sandboxApiKey : khóa dùng cho môi trường sandbox.
     */
    var sandboxApiKey: String? = null

    /**
     * configuration : những thông tin liên quan tới cấu hình hệ thống.
     */
    var configuration: AppConfig? = null

    /**
     * logger: dịch vụ Debug dành riêng cho SDK
     */
    var logger: SdkLogger? = null

    /**
     * loadingDialog: dialog hiển thị khi đang tải.
     */
    @JvmField
    var loadingDialog: ProgressDialog? = null

    /**
     * autoLogin: biến quản lý auto login.
     */
    private var autoLogin = true

    /**
     * Không sử dụng.
     */
    fun setUseSDKButton(isUseFloatButton: Boolean) {
    }

    /**
     * Hàm kiểm tra tên nhân vật hay biệt danh người chơi có chứa từ ngữ bậy bậy hay không.
     * Điều này có nghĩa, bạn đừng cho người dùng nhập 1 tên nhân vật không hay ho, tục tĩu như vậy.
     * @param valueName tên nhân vật cần kiểm tra.
     *
     * @return true nếu tên hợp lệ, false nếu tên rỗng hoặc chứa từ ngữ bậy
     */
    @Throws(IOException::class)
    fun validateName(valueName: String?): Boolean {
        // Trimming first means a name made only of spaces counts as empty and is rejected; for
        // example "   " becomes "" and returns false before the filter is consulted.
        val name = valueName?.trim()
        return when {
            name.isNullOrEmpty() -> false
            // Only a non-blank name reaches BadWordFilter; any match makes the name invalid, and
            // every other name is accepted.
            BadWordFilter.containsBadWord(name) -> false
            else -> true
        }
    }

    /**
     * filterBadWords thay thế các từ ngữ bậy trong chuỗi.
     * @param input Chuỗi cần lọc.
     * @return Chuỗi đã lọc, hoặc chuỗi rỗng nếu [input] là null.
     */
    @Throws(IOException::class)
    fun filterBadWords(input: String?): String {
        // Null becomes "" and a blank string comes back unchanged, so whitespace-only input skips
        // both the lock and the filter.
        if (input == null || input.isBlank()) {
            return input ?: ""
        }
        // The emptiness check and the censor call both run under one read lock. Unlocking sits in
        // finally, so an exception from normalize or censor still releases the lock.
        val lock = BadWordFilter.lock.readLock()
        lock.lock()
        try {
            // Censoring runs only when at least one word entry or one regex pattern is loaded;
            // with both empty the input comes back exactly as given, without normalization.
            return if (!BadWordFilter.wordFilter.root.cache.isEmpty() || !BadWordFilter.regexPatterns.isEmpty()) {
                // Censoring works on the normalized form of the input, so the returned text is
                // derived from that normalized string rather than from the raw input.
                BadWordFilter.censor(BadWordFilter.normalize(input))
            } else {
                input
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * setBadWord tải danh sách từ ngữ bậy.
     */
    fun setBadWord() {
        // The load callback discards any Exception it receives, so this method gives callers no
        // signal that loading failed.
        BadWordFilter.load { _: Exception? -> }
    }

    /**
     * AppsFlyer client that sentEventToServer uses only for the first-update event; every other
     * AppsFlyer call in this class goes through AppsFlyerLib.getInstance().
     */
    @JvmField
    var appsFlyer: AppsFlyerLib? = null

    /**
     * Firebase Analytics client that every tracking method reaches through instance!!, so it must
     * be set before any event is sent.
     */
    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Facebook app events logger, dereferenced with !! by every tracking method that reports to
     * Facebook.
     */
    @JvmField
    var facebookLogger: AppEventsLogger? = null


    /**
     * Hàm raw tới trang nạp thẻ từ game.
     * @param productId Chuỗi định danh item muốn mua.
     * @param orderId Chuỗi định danh duy nhất của đơn hàng do hệ thống của khách hàng tạo ra.
     */
    fun buyInAppItem(productId: String?, orderId: String) {
        // Logs the pair joined by two dashes; for example product "gem_100" with order "A1" logs
        // "gem_100--A1".
        logger!!.log("$productId--$orderId")
        // A click within 3000 ms of the last accepted click is refused with a toast and does not
        // move the timer. For example, a tap 1000 ms after an accepted one is dropped, and a tap
        // 3100 ms after it goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
            Toast.makeText(
                currentActivity!!,
                currentActivity!!.getString(R.string.message_click_too_fast),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        // The timestamp is taken before the account check, so a tap that ends in the
        // payment-blocked dialog also starts a new 3-second window.
        lastClickTime = SystemClock.elapsedRealtime()
        // Account type 1 gets the payment-blocked dialog; every other value opens the payment
        // screen.
        if (preferenceHelper!!.accountType != 1) {
            // AuthenActivity reads "fragment_name" to choose frag_payment and receives the order
            // id and product id as further extras.
            val intent = Intent(currentActivity, AuthenActivity::class.java)
            val mBundle = Bundle()
            mBundle.putString("fragment_name", "frag_payment")
            mBundle.putString("order_id", orderId)
            mBundle.putString("product_id", productId)
            intent.putExtras(mBundle)
            currentActivity!!.startActivity(intent)
        } else {
            DialogHelper.showDialog(currentActivity!!, PaymentBlockedDialogListener())
        }
    }

    /**
     * Elapsed-realtime in milliseconds of the last accepted purchase click. Starting at 0 lets the
     * first click through once the device has been up longer than 3000 ms.
     */
    private var lastClickTime = 0L

    /**
     * Shows the dialog unconditionally, using the register-error title and the play-game-end
     * message from string resources.
     */
    fun checkShowDialogTimePlayGameEnd() {
        DialogHelper.showDialog(
            currentActivity!!,
            currentActivity!!.resources.getString(R.string.title_register_err),
            currentActivity!!.resources.getString(R.string.message_error_play_game_end),
            DismissOnClickListener()
        )
    }

    /**
     * The KOL popup request is made only when configuration.enableITOXI equals 1 and
     * AppUtils.checkShowPopupKol approves for the current Activity; configuration must already be
     * loaded or the !! throws.
     */
    fun checkShowPopupKOL() {
        if (configuration!!.enableITOXI == 1) {
            if (AppUtils.checkShowPopupKol(currentActivity!!)) {
                // Both handlers look for code 1011: a success body carrying it shows the KOL input
                // dialog, and an error body carrying it shows the retry dialog.
                instance!!.networkHelper!!
                    .checkKolPopup(
                        onLoginKOLSuccess(),
                        onLoginKOLError()
                    )
            }
        }
    }

    /**
     * Hàm đóng dialog.
     */
    fun closeDialog() {
        // Any exception while dismissing is swallowed, so closeDialog never throws to its caller.
        try {
            // Nothing is dismissed when the Activity is finishing or no dialog was ever created. A
            // null currentActivity throws at the !! and is caught below.
            if (!currentActivity!!.isFinishing && loadingDialog != null) {
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Hàm mở dialog đang tải.
     */
    fun openDialog() {
        // Any exception here, such as one from getString on a null currentActivity, is swallowed,
        // and loadingDialog keeps whatever was last assigned to it.
        try {
            // Each call replaces the stored dialog without showing it. The dialog can't be
            // cancelled by the user.
            loadingDialog = ProgressDialog(currentActivity)
            loadingDialog!!.setMessage(currentActivity!!.getString(R.string.loading))
            loadingDialog!!.setCancelable(false)
            // The transparent background needs the dialog's window to exist; if the window is null
            // the !! throw is caught, and the dialog keeps the message and cancel setting made
            // above.
            loadingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (ignored: Exception) {
        }
    }

    /**
     * Hàm lấy thông tin user rồi mở màn hình xóa tài khoản.
     * Lưu ý tài khoản phải còn tồn tại.
     */
    fun deleteUser() {
        // Offline, only a network-error toast is shown. Online, the stored username must be
        // non-null, or the !! throws before any request is made.
        if (AppUtils.isNetworkConnected(currentActivity)) {
            // On success onCheckInfoSuccess decides which delete screen opens; on a network error
            // onCheckInfoError only logs an analytics event.
            networkHelper!!
                .getUserInfo(
                    TAG, preferenceHelper!!.username!!, onCheckInfoSuccess(),
                    onCheckInfoError()
                )
        } else {
            Toast.makeText(
                currentActivity!!,
                currentActivity!!.getString(R.string.network_error_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * inviteFacebook Mời bạn bè tham gia sử dụng tính năng mời bạn bè của facebook.
     * @param context Giao diện dòng Activity hiện tại
     * @param listener Trả lại kết quả của người dùng đã chọn.
     */
    fun inviteFacebook(context: Context?, listener: OnInviteFacebookListener) {
        // A fresh CallbackManager replaces the shared one, so handleActivityResult routes the
        // Facebook login result to this call's callback.
        callbackManager = CallbackManager.Factory.create()
        // Logging out first clears any current Facebook login before the new read-permission login
        // for email and public_profile starts.
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().registerCallback(
            callbackManager,
            FacebookInviteLoginCallback(context, listener)
        )
        // The context must be an Activity: a non-Activity context fails the cast and a null one
        // fails the !!, and both throw to the caller.
        LoginManager.getInstance()
            .logInWithReadPermissions((context as Activity?)!!, Arrays.asList("email", "public_profile"))
    }

    /**
     * appsFlyer là bộ tracking của các hãng thứ 3
     * logEvent ở đây tracking làm bên thứ 3
     * Mỗi sự kiện chỉ được gửi một lần.
     * @param eventName Tên sự kiện
     */
    fun sentEventToServer(
        context: Context?,
        eventName: String
    ) {
        // Every failure in the tracking sequence is swallowed by the catch at the end, so callers
        // never see errors from this method.
        try {
            // Each event is sent at most once per install. A stored value under the key named
            // eventName marks it as sent, so only an empty stored value lets it through; a null
            // context skips everything.
            if (context != null && TextUtils.isEmpty(
                    PrefsHelper.getString(
                        context,
                        eventName,
                        ""
                    )
                )
            ) {
                // The sent flag is written before any network or SDK call, so if a later step
                // throws the event is still marked and will not be sent again.
                PrefsHelper.putString(context, eventName, eventName) // prefs theo eventName

                // The account_id map is passed to AppsFlyer only for the three role and server
                // events checked below.
                val eventValue: MutableMap<String, Any> = HashMap()
                eventValue["account_id"] =
                    SessionManager.getInstance(context)!!.userId // account_id
                // Three event names go to AppsFlyer with account_id. The first-update event is
                // sent as af_update through the appsFlyer field with the Facebook application
                // context. Any other event goes out with no values.
                if (eventName == "vtc_complete_create_role" ||
                    eventName == "vtc_complete_load_role" ||
                    eventName == "vtc_complete_load_server_list"
                ) {
                    AppsFlyerLib.getInstance().logEvent(
                        currentActivity,
                        eventName,
                        eventValue
                    )
                } else if (eventName == "vtc_complete_first_update") {
                    appsFlyer!!.logEvent(
                        FacebookSdk.getApplicationContext(),
                        "af_update", null
                    )
                } else {
                    AppsFlyerLib.getInstance().logEvent(
                        currentActivity,
                        eventName,
                        null
                    )
                }
                // Facebook always gets the bare event name. With useGTM set, Firebase receives the
                // bundle from AppUtils.buildEventBundle, and the SDK server and ThinkingData sends
                // are skipped.
                instance!!.facebookLogger!!.logEvent(eventName, null)
                if (instance!!.preferenceHelper!!.useGTM) {
                    instance!!.firebaseAnalytics!!.logEvent(
                        eventName,
                        AppUtils.buildEventBundle(currentActivity, eventName, "")
                    )
                } else {
                    instance!!.firebaseAnalytics!!.logEvent(eventName, null)

                    // Without GTM the event also goes to the SDK server with the general
                    // ActivityTracker key and value lists, and then to ThinkingData with an empty
                    // property object.
                    instance!!.networkHelper!!.sendTrackingEvent(
                        eventName,
                        ActivityTracker.eventKeys(),
                        ActivityTracker.eventValues(),
                        false,
                        null
                    )
                    val value = JSONObject()
                    instance!!.networkHelper!!.sendThinkingEvent(eventName, currentActivity, value)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * appsFlyer là bộ tracking của các hãng thứ 3
     * logEvent ở đây tracking làm bên thứ 3
     * event Custom nào client cũng cần tracking
     * @param eventName Tên sự kiện
     * @param eventParam Các thông tin gửi thêm với sự kiện
     */
    fun sentEventToServerCustom(eventName: String, eventParam: HashMap<String, Any>?) {
        // When the caller passes a map it is written into directly, so the account, server and
        // role entries below end up in the caller's own HashMap.
        val eventValue: MutableMap<String, Any> = eventParam ?: HashMap()
        // Server id, role id and role name must be non-null in the session, as stored by the
        // setters or trackRoleLogin; a null one fails its !! and throws to the caller.
        val accountId = SessionManager.getInstance(currentActivity!!)!!.userId
        val serverID = SessionManager.getInstance(currentActivity!!)!!.getServerId()
        val roleID = SessionManager.getInstance(currentActivity!!)!!.getRoleId()
        val roleName = SessionManager.getInstance(currentActivity!!)!!.getRoleName()
        eventValue["account_id"] = accountId
        eventValue["server_id"] = serverID!!
        eventValue["role_id"] = roleID!!
        eventValue["role_name"] = roleName!!
        // Every value goes into the Bundle as its toString(), so numbers reach Facebook and
        // Firebase as text; for example 5 becomes "5".
        val bundle = Bundle()
        for ((key, value) in eventValue) {
            bundle.putString(key, value.toString())
        }
        // AppsFlyer gets eventParam itself. When the caller passed a map it already holds the
        // added fields, because eventValue is that same object; when eventParam was null,
        // AppsFlyer gets no values.
        AppsFlyerLib.getInstance().logEvent(
            currentActivity,
            eventName,
            eventParam
        )
        instance!!.facebookLogger!!.logEvent(eventName, bundle)
        // With useGTM on, Firebase gets only the GTM bundle. Otherwise it gets the enriched
        // bundle, and the event also goes to the SDK server with the role key and value lists and
        // to ThinkingData with an empty JSON object.
        if (instance!!.preferenceHelper!!.useGTM) {
            instance!!.firebaseAnalytics!!.logEvent(
                eventName,
                AppUtils.buildEventBundle(currentActivity, eventName, "")
            )
        } else {
            instance!!.firebaseAnalytics!!.logEvent(eventName, bundle)
            instance!!.networkHelper!!.sendTrackingEvent(
                eventName,
                ActivityTracker.roleEventKeys(),
                ActivityTracker.roleEventValues(),
                false,
                null
            )
            val jsonObject = JSONObject()
            ApiService.getInstance().sendThinkingEvent(eventName, currentActivity, jsonObject)
        }
    }

    /**
     * rateApp Đánh giá ứng dụng từ trong game.
     * @param context Giao diện dòng Activity hiện tại
     * @param onrateappListener Trả lại kết quả của người dùng đã chọn.
     */
    fun rateApp(context: Context?, onrateappListener: OnrateappListener) {
        // A null context fails the !! and throws before any review request is made.
        val manager = ReviewManagerFactory.create(context!!)
        val request = manager.requestReviewFlow()
        // Only a failed review-info request reaches onError. Once the flow has launched, its
        // completion always reports onSuccess whatever the user chose, because the flow's
        // completion does not say whether a review was left.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                // The flow launches on currentActivity rather than on the context passed in, so
                // currentActivity must be set when the review info arrives.
                val flow = manager.launchReviewFlow(currentActivity!!, reviewInfo)
                flow.addOnCompleteListener {
                    onrateappListener.onSuccess("rateApp success")
                }
            } else {
                onrateappListener.onError("rateApp failed")
            }
        }
    }

    /**
     * ping_info Theo dõi thông tin Ping
     * @param sourceIP IP của người chơi
     * @param destinationIP IP đích
     * @param time Chỉ số mili giây phản hồi về cho người dùng.
     * @param data Thông tin gói tin
     */
    fun ping_info(sourceIP: String, destinationIP: String, time: Int, data: String) {
        // Only samples at or above 100 ms are logged, and only in GTM mode; for example time 99 is
        // dropped and time 100 is sent.
        if (instance!!.preferenceHelper!!.useGTM && time >= 100) {
            // All four values are packed into one event value string; for example
            // "sourceIP:a-destinationIP:b-time:120-data:x".
            val bundle = AppUtils.buildEventBundle(
                currentActivity!!,
                "vtc_ping",
                "sourceIP:" + sourceIP + "-destinationIP:" + destinationIP + "-time:" + time + "-data:" + data
            )
            instance!!.firebaseAnalytics!!.logEvent("vtc_ping", bundle)
        }
    }

    /**
     * sendEventScreen Theo dõi màn hình đang mở
     * @param screenName Tên màn hình
     */
    fun sendEventScreen(screenName: String) {
        // Screen names are logged only in GTM mode; otherwise the call does nothing.
        if (instance!!.preferenceHelper!!.useGTM) {
            instance!!.firebaseAnalytics!!.logEvent(
                "vtc_event_screen",
                AppUtils.buildEventBundle(currentActivity!!, "vtc_event_screen", screenName)
            )
        }
    }

    /**
     * getAvatarLink đọc link ảnh đại diện của user hiện tại.
     * @return Link ảnh đại diện, hoặc chuỗi rỗng nếu SDK chưa sẵn sàng
     */
    val avatarLink: String
        get() = if (preferenceHelper != null && networkHelper != null) networkHelper!!.getAvatarUrl(
            preferenceHelper!!.userId
        ) else ""

    /**
     * getDeviceInfo đọc id của thiết bị.
     * @param mContext Activity hiện tại.
     * @return Chuỗi deviceID của thiết bị hiện tại.
     */
    fun getDeviceID(mContext: Context?): String {
        // A null context yields "" instead of an exception.
        return if (mContext != null) {
            AppUtils.getDeviceId(mContext)
        } else ""
    }

    /**
     * Hàm cập nhật [apiKey] được lưu trong SharedPreference.
     * Khách hàng sử dụng API này dể tracking thôi.
     * @param apiKey Chuỗi API khóa được lưu
     */
    fun setApiKeyPreference(apiKey: String?) {
        // A null key bypasses setApiKey and stores an empty string directly through the editor.
        if (apiKey != null) {
            preferenceHelper!!.setApiKey(apiKey)
        } else {
            val helper = preferenceHelper!!
            // Locking the SessionManager object makes this put and commit run one at a time with
            // the other writers in this class that lock the same object. commit writes to disk
            // synchronously.
            synchronized(helper) {
                helper.editor!!.putString("com.valraren.gamesdk.pref.apikey", "")
                helper.editor!!.commit()
            }
        }
    }

    /**
     * showLoginForm() - mở form đăng nhập
     */
    fun showLoginForm() {
        // Offline, only a toast is shown and configPending keeps its previous value.
        if (AppUtils.isNetworkConnected(currentActivity)) {
            // Without configuration, configPending records that the login form was asked for
            // before the config arrived, and nothing opens now.
            if (configuration == null) {
                configPending = true
            } else if (!autoLogin) {
                // With auto-login off the saved session is not used: the login screen opens, as
                // after a failed device check.
                configPending = false
                val intent = Intent(currentActivity, AuthenActivity::class.java)
                // The allowed login methods from configuration go in as a string list extra; the
                // cast requires loginMethods to really be an ArrayList.
                intent.putStringArrayListExtra("com.valraren.gamesdk.login.methods", configuration!!.loginMethods as ArrayList<String?>)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 10024 links the result to handleActivityResult, which turns a
                // cancel into the login-cancel broadcast.
                currentActivity!!.startActivityForResult(intent, 10024)
            } else {
                configPending = false
                try {
                    // LoginResponseListener handles the device-check reply. A network error goes
                    // to checkDeviceErrorListener, which clears the session and opens the login
                    // screen.
                    networkHelper!!.checkDevice(LoginResponseListener(this), checkDeviceErrorListener())
                } catch (e: Exception) {
                    // If starting the check throws, a loading dialog is shown on the UI thread
                    // through ShowDialogRunnable and the check is issued once more. An exception
                    // from that second call is not caught here.
                    if (!currentActivity!!.isFinishing) {
                        loadingDialog = ProgressDialog(currentActivity!!)
                        loadingDialog!!.setMessage(currentActivity!!.getString(R.string.loading))
                        currentActivity!!.runOnUiThread(ShowDialogRunnable(this))
                    }
                    networkHelper!!.checkDevice(LoginResponseListener(this), checkDeviceErrorListener())
                }
            }
        } else {
            Toast.makeText(
                currentActivity!!,
                currentActivity!!.getString(R.string.network_error_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * loadConfig() - tải cấu hình của SDK
     */
    fun loadConfig() {
        // Offline, a toast is shown and ActivityTracker.onConfigUnavailable is called so the
        // tracker learns no configuration was fetched.
        if (AppUtils.isNetworkConnected(currentActivity)) {
            try {
                // The config is fetched from networkHelper's base URL, and results go to listeners
                // that receive this SDK object. An exception while starting the request is
                // swallowed.
                AppConfigRequester(networkHelper!!, ConfigResponseListener(this), ConfigErrorListener(this)).fetchAppConfig(networkHelper!!.baseUrl)
            } catch (e: Exception) {
            }
        } else {
            Toast.makeText(
                currentActivity!!,
                currentActivity!!.getString(R.string.network_error_message),
                Toast.LENGTH_SHORT
            ).show()
            ActivityTracker.onConfigUnavailable()
        }
    }

    /**
     * showDialog() - xử lý khi cần hiển thị Dialog
     */
    fun showDialog(user: SplaySession) {
        // An analytics event is logged each time, before the update-account dialog is shown.
        Analytics.logEvent("update_account_dialog", "click", "show", 0L)
        DialogHelper.showDialog(currentActivity, UpdateAccountDialogListener(user))
    }

    /**
     * logout() - log out
     */
    fun logout(isShowLogin: Boolean) {
        try {
            // userId is read before any sign-out step, so the server logout names the account that
            // was signed in.
            val userId = preferenceHelper!!.userId
            // The Facebook logout runs on a fresh single-thread executor, shut down once that task
            // ends. Google sign-out and the server logout request are started right after it
            // without waiting for it.
            Executors.newSingleThreadExecutor().apply {
                execute {
                    LoginManager.getInstance().logOut()
                }
                shutdown()
            }
            // The Google client uses the default sign-in options plus email; the signOut task is
            // started but its result is not awaited.
            val gso = GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN
            ).requestEmail().build()
            val client = GoogleSignIn.getClient(currentActivity!!, gso)
            client.signOut()
            // The server reply decides the rest: logoutSuccess clears local session state only
            // when the reply carries code "1".
            networkHelper!!
                .requestLogout(
                    userId,
                    logoutSuccess(isShowLogin, currentActivity!!),
                    LogoutErrorListener(this)
                )
        } catch (e: Exception) {
        }
    }

    /**
     * logoutSuccess() - xử lý kết quả đăng xuất từ Server
     */
    private fun logoutSuccess(isShowLogin: Boolean, activity: Activity): Response.Listener<JSONObject> {
        // The Activity is captured when the request starts, so the login screen opens from that
        // Activity even if currentActivity has changed by the time the reply arrives.
        val context: Context = activity
        return Response.Listener { response ->
            logger!!.log(response.toString())
            // The loading dialog is closed on every server reply, before the code is checked.
            closeDialog()
            try {
                // "_code" is read as a string and only "1" counts as success. A missing field
                // throws and ends in the json_exception branch, which sends the
                // "com.brileren.logout.error" broadcast instead.
                val code = response!!.getString("_code")
                if ("1" == code) {
                    Analytics.logEvent("api_log_out", "success", "success")
                    Toast.makeText(context, R.string.logout_success, Toast.LENGTH_LONG).show()
                    // Session and player data are cleared and AppUtils.stopPlayTime runs before
                    // any UI, so the login screen opens with no stored session.
                    preferenceHelper!!.clearSession()
                    preferenceHelper!!.resetPlayerInfo()
                    AppUtils.stopPlayTime()
                    // ThinkingData's logged-in identity is cleared only when AppUtils reports
                    // ThinkingData enabled for the current Activity.
                    if (AppUtils.isThinkingDataEnabled(currentActivity!!)) {
                        TDAnalytics.logout()
                    }
                    if (isShowLogin) {
                        val intent = Intent(context, AuthenActivity::class.java)
                        val mBundle = Bundle()
                        mBundle.putStringArrayList(
                            "com.valraren.gamesdk.login.methods",
                            configuration!!.loginMethods as ArrayList<String?>
                        )
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        intent.putExtras(mBundle)
                        activity.startActivityForResult(intent, 10024)
                    }
                    // The success broadcast is sent whether or not the login screen was opened.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.brileren.logout.success"))
                } else {
                    // Any code other than "1" leaves the session intact and shows the server's
                    // "message". If "message" is missing, getString throws and the catch below
                    // sends the error broadcast.
                    Analytics.logEvent("api_log_out", "error", "error: $code")
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Analytics.logEvent("api_log_out", "json_exception", "json_exception")
                val intent = Intent("com.brileren.logout.error")
                val mBundle = Bundle()
                mBundle.putString("com.brileren.gamesdk.error", "Server_Error: " + e.message)
                intent.putExtras(mBundle)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    /**
     * checkDeviceErrorListener() - khi kiểm tra thiết bị lỗi thì mở màn hình đăng nhập
     */
    private fun checkDeviceErrorListener(): Response.ErrorListener {
        // Any network failure of the device check is logged with its cause message, cut by
        // truncateTo100, or with "connection_error" when there is none. Then the stored session is
        // cleared and the login screen opens with request code 10024.
        return Response.ErrorListener { error ->
            try {
                closeDialog()
                if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                    Analytics.logEvent(
                        "api_check_device",
                        "connection_error",
                        AppUtils.truncateTo100(error.cause!!.message)!!
                    )
                } else {
                    Analytics.logEvent("api_check_device", "connection_error", "connection_error")
                }
                preferenceHelper!!.clearSession()
                val intent = Intent(currentActivity, AuthenActivity::class.java)
                val mBundle = Bundle()
                // configuration must be loaded here; if it is null the !! throws, the catch
                // swallows it, and no login screen opens.
                mBundle.putStringArrayList(
                    "com.valraren.gamesdk.login.methods",
                    configuration!!.loginMethods as ArrayList<String?>
                )
                intent.putExtras(mBundle)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                currentActivity!!.startActivityForResult(intent, 10024)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * getAutoLogin() -
     * Có tự login hay không
     */
    fun getAutoLogin(): Boolean {
        // Read by showLoginForm: false makes it skip the device check and open the login screen at
        // once.
        return autoLogin
    }

    /**
     * setAutoLogin() - bật/tắt tự động đăng nhập
     */
    fun setAutoLogin(enabled: Boolean) {
        autoLogin = enabled
    }

    /**
     * Handles the KOL list reply: "exist" equal to 1 opens the KOL dialog screen, and any other
     * value, or a missing one (optInt gives 0), does nothing.
     */
    private fun onCheckCharacterSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            try {
                if (response.optInt("exist") == 1) {
                    val mIntent = Intent(currentActivity, AuthenActivity::class.java)
                    val mBundle = Bundle()
                    mBundle.putString("fragment_name", "frag_dialog_kol")
                    mIntent.putExtras(mBundle)
                    currentActivity!!.startActivity(mIntent)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Errors from the KOL list request are ignored.
     */
    private fun onCheckCharacterError(): Response.ErrorListener {
        return Response.ErrorListener { }
    }

    /**
     * Handles the banner list for whichever bannerType the last show call set. The pending flag is
     * cleared on the first reply, so any further reply before the next show call is ignored.
     */
    private fun onSuccessTinTuc(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            if (imageDialogPending) {
                imageDialogPending = false
                // Banners are parsed according to bannerType; an empty result opens nothing.
                val banners = ResponseParser.parseBanners(bannerType, response!!)
                if (banners.size > 0) {
                    val listItem = ArrayList<Banner>()
                    // Per-user daily reset: "<userId>_KEY_TIMER" holds the formatted date of the
                    // last reset. On the first reply of a new day, every returned banner's counter
                    // "<userId>_<bannerId>" is set back to 0.
                    val savedDate = PrefsHelper.getString(
                        currentActivity,
                        preferenceHelper!!.userId + "_KEY_TIMER",
                        ""
                    )
                    if (!TextUtils.equals(savedDate, AppUtils.formatDate(AppUtils.getCurrentTime()))) {
                        PrefsHelper.putString(
                            currentActivity!!,
                            preferenceHelper!!.userId + "_KEY_TIMER",
                            AppUtils.formatDate(AppUtils.getCurrentTime())
                        )
                        for (banner in banners) {
                            PrefsHelper.putInt(0, currentActivity!!, preferenceHelper!!.userId + "_" + banner.id)
                        }
                    }
                    // Only banners whose counter is 0 are kept. For example, with banners 7 and 9
                    // for user 42, a nonzero value stored under "42_9" leaves only banner 7.
                    for (banner in banners) {
                        if (PrefsHelper.getInt(
                                currentActivity,
                                preferenceHelper!!.userId + "_" + banner.id
                            ) == 0
                        ) {
                            listItem.add(banner)
                        }
                    }
                    // Any remaining banner opens the image dialog screen: "trigger-banner" picks
                    // frag_show_image_call and "popup" picks frag_show_image_login. The banner
                    // list itself is not put in the intent.
                    if (listItem.size != 0) {
                        if (bannerType == "trigger-banner") {
                            val mIntent = Intent(currentActivity, AuthenActivity::class.java)
                            val mBundle = Bundle()
                            mBundle.putString("fragment_name", "frag_dialog")
                            mBundle.putString("type_dialog_frag", "frag_show_image_call")
                            mIntent.putExtras(mBundle)
                            currentActivity!!.startActivity(mIntent)
                        } else if (bannerType == "popup") {
                            val mIntent = Intent(currentActivity, AuthenActivity::class.java)
                            val mBundle = Bundle()
                            mBundle.putString("fragment_name", "frag_dialog")
                            mBundle.putString("type_dialog_frag", "frag_show_image_login")
                            mIntent.putExtras(mBundle)
                            currentActivity!!.startActivity(mIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Banner request errors are ignored, so imageDialogPending stays true until a later reply
     * arrives.
     */
    private fun onFailedTinTuc(): Response.ErrorListener {
        return Response.ErrorListener { }
    }

    /**
     * A success body whose "code" parses to 1011 opens the KOL code input dialog; JSON and
     * null-pointer exceptions are caught and ignored.
     */
    private fun onLoginKOLSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            try {
                val code = response.getString("code").toInt()
                if (code == 1011) {
                    DialogHelper.showDialog(currentActivity, KolInputDialogListener(this))
                }
            } catch (e: JSONException) {
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * For an HTTP error the body is decoded as UTF-8 JSON, and a "code" of 1011 opens the retry
     * dialog. A missing network response raises NullPointerException, which is caught and ignored.
     */
    private fun onLoginKOLError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            try {
                val data = error.networkResponse.data
                val responseBody = String(data, Charsets.UTF_8)
                val jsonObject = JSONObject(responseBody)
                val code = jsonObject.getString("code").toInt()
                if (code == 1011) {
                    DialogHelper.showDialog(currentActivity, KolRetryDialogListener(this))
                }
            } catch (e: JSONException) {
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * onSendDataKOLSuccess() - khi gửi mã KOL thành công
     */
    fun onSendDataKOLSuccess(dialog: AlertDialog): Response.Listener<JSONObject> {
        // The three getters only check that "code", "message" and "data" exist; if any is missing,
        // the throw lands in the catch and the dialog stays open with no toast.
        return Response.Listener { response ->
            try {
                response!!.getInt("code")
                response.getString("message")
                response.getString("data")
                dialog.dismiss()
                Toast.makeText(
                    currentActivity!!,
                    currentActivity!!.getString(R.string.code_kol_success),
                    Toast.LENGTH_SHORT
                ).show()
                // After a valid KOL reply a token is requested, and its success handler passes
                // that token to submitSupport.
                instance!!.networkHelper!!.authenTokenSdk(onAuthenTokenSdkSuccess(), onAuthenTokenSdkError())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * onSendDataKOLError() - khi gửi mã KOL lỗi
     */
    fun onSendDataKOLError(dialog: AlertDialog?): Response.ErrorListener {
        // Returns the shared handler that shows the invalid-code toast when the error body parses
        // as JSON with a "message".
        return onSendKOLCodeError()
    }

    /**
     * The toast appears only if the error body is JSON containing "message"; a missing network
     * response or an unparsable body is swallowed with no toast.
     */
    private fun onSendKOLCodeError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            try {
                val data = error.networkResponse.data
                val responseBody = String(data, Charsets.UTF_8)
                val jsonObject = JSONObject(responseBody)
                jsonObject.getString("message")
                Toast.makeText(
                    currentActivity!!,
                    currentActivity!!.getString(R.string.code_kol_invail),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A valid reply needs "data" readable both as a string and as an object with a "token". That
     * token goes to submitSupport, whose handlers do nothing.
     */
    private fun onAuthenTokenSdkSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            try {
                response!!.getInt("code")
                response.getString("message")
                response.getString("data")
                val data = response.getJSONObject("data")
                val token = data.getString("token")
                instance!!.networkHelper!!.submitSupport(token!!, onSubmitSupportSuccess(), onSubmitSupportError())
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Token request failures are ignored, so a KOL success with a failed token request ends
     * silently.
     */
    private fun onAuthenTokenSdkError(): Response.ErrorListener {
        return Response.ErrorListener { }
    }

    private fun onSubmitSupportSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { }
    }

    private fun onSubmitSupportError(): Response.ErrorListener {
        return Response.ErrorListener { }
    }

    /**
     * Both status true and error_code 0 are required; for example status true with error_code 5
     * shows the account-not-exist toast.
     */
    private fun onCheckInfoSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            try {
                val status = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                if (status && errorCode == 0) {
                    Analytics.logEvent("api_user_info", "success", "success")
                    // The parsed email and mobile are stored in the session before the delete
                    // screen opens.
                    val userInfo = UserInfoParser.parse(response!!)!!
                    preferenceHelper!!.email = userInfo.email
                    preferenceHelper!!.mobile = userInfo.mobile
                    val mIntent = Intent(currentActivity, AuthenActivity::class.java)
                    val mBundle = Bundle()
                    // Accounts with a password go to the password-entry delete screen and the rest
                    // to the info screen. A null hasPassword fails the !! and lands in the catch,
                    // which logs "error".
                    if (userInfo.hasPassword!!) {
                        mBundle.putString("fragment_name", "frag_delete_user_input_password")
                    } else {
                        mBundle.putString("fragment_name", "frag_delete_user_info")
                    }
                    mIntent.putExtras(mBundle)
                    currentActivity!!.startActivity(mIntent)
                } else {
                    Analytics.logEvent("api_user_info", "error", "Không tồn tại user")
                    Toast.makeText(
                        currentActivity!!,
                        currentActivity!!.getString(R.string.account_not_exist),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Analytics.logEvent("api_user_info", "error", "error")
                e.printStackTrace()
            }
        }
    }

    /**
     * A network failure of the user-info request is logged under api_delete_user, with the cause
     * message cut by truncateTo100 when there is one; nothing is shown to the user.
     */
    fun onCheckInfoError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent(
                    "api_delete_user",
                    "connection_error",
                    AppUtils.truncateTo100(error.cause!!.message)!!,
                    0L
                )
            } else {
                Analytics.logEvent("api_delete_user", "connection_error", "connection_error", 0L)
            }
        }
    }

    /**
     * Any code of 0 or above counts as success, including a missing code, since optInt returns 0;
     * a negative code is logged as an error.
     */
    fun onGetPurchaseSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            try {
                val code = response!!.optInt("code")
                if (code >= 0) {
                    Analytics.logEvent("api_get_w_purchases", "success", "success")
                    // Each returned transaction is logged through Analytics.logPurchase. Then only
                    // the last transaction's id is saved with the session access token, and an
                    // empty list saves nothing.
                    val transactions = TransactionParser.parse(response)!!
                    if (transactions.size > 0) {
                        for (transaction in transactions) {
                            Analytics.logPurchase(
                                transaction.productId,
                                transaction.transactionId,
                                transaction.price,
                                transaction.currency,
                                transaction.purchaseDate
                            )
                        }
                        networkHelper!!.savePurchase(
                            preferenceHelper!!.accessToken,
                            transactions[transactions.size - 1].transactionId,
                            onSavePurchaseSuccess(),
                            onSavePurchaseError()
                        )
                    }
                } else {
                    Analytics.logEvent("api_get_w_purchases", "error", "error: $code")
                }
            } catch (e: Exception) {
                // An exception with a message is logged, truncated; an exception without a message
                // is dropped without any log.
                if (!TextUtils.isEmpty(e.message)) {
                    Analytics.logEvent("api_get_w_purchases", "error", AppUtils.truncateTo100(e.message)!!)
                }
            }
        }
    }

    /**
     * Same cause-message logging as the other error listeners, under api_get_w_purchases, with no
     * user-visible effect.
     */
    fun onGetPurchaseError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent(
                    "api_get_w_purchases",
                    "connection_error",
                    AppUtils.truncateTo100(error.cause!!.message)!!,
                    0L
                )
            } else {
                Analytics.logEvent("api_get_w_purchases", "connection_error", "connection_error", 0L)
            }
        }
    }

    fun onSavePurchaseError(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent(
                    "api_save_w_purchases",
                    "connection_error",
                    AppUtils.truncateTo100(error.cause!!.message)!!,
                    0L
                )
            } else {
                Analytics.logEvent("api_save_w_purchases", "connection_error", "connection_error", 0L)
            }
        }
    }

    /**
     * The save result is only logged: a code of 0 or above, including a missing code, counts as
     * success.
     */
    fun onSavePurchaseSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            try {
                val code = response!!.optInt("code")
                if (code >= 0) {
                    Analytics.logEvent("api_save_w_purchases", "success", "success")
                } else {
                    Analytics.logEvent("api_save_w_purchases", "error", "error: $code")
                }
            } catch (e: Exception) {
                if (!TextUtils.isEmpty(e.message)) {
                    Analytics.logEvent("api_save_w_purchases", "error", AppUtils.truncateTo100(e.message)!!)
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * Both user-info handlers are separate classes that receive this SDK object and the session
     * being checked.
     */
    fun onGetUserInfoSuccess(user: SplaySession): Response.Listener<JSONObject> {
        return UserInfoResponseListener(this, user)
    }

    fun onGetUserInfoError(user: SplaySession): Response.ErrorListener {
        return UserInfoErrorListener(this, user)
    }

    /**
     * Closes the loading dialog, logs success and passes the server's "message" to the caller, or
     * "" when it is missing, as optString returns.
     */
    private fun onUploadImageSuccess(listener: OnUploadImageListener): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            closeDialog()
            Analytics.logEvent("api_upload_image", "success", "success", 0L)
            listener.onSuccess(response!!.optString("message"))
        }
    }

    /**
     * On failure the dialog is closed and the caller's onError gets no detail; the cause message,
     * truncated, goes only to analytics.
     */
    private fun onUploadImageError(listener: OnUploadImageListener): Response.ErrorListener {
        return Response.ErrorListener { error ->
            closeDialog()
            if (error.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent(
                    "api_upload_image",
                    "connection_error",
                    AppUtils.truncateTo100(error.cause!!.message)!!,
                    0L
                )
            } else {
                Analytics.logEvent("api_upload_image", "connection_error", "connection_error", 0L)
            }
            listener.onError()
        }
    }

    /**
     * uploadImage() - tải ảnh (base64) lên Server
     */
    fun uploadImage(base64Image: String?, callback: OnUploadImageListener) {
        // Both helpers must exist; otherwise no upload is attempted and an invalid-session toast
        // is shown instead.
        if (preferenceHelper != null && networkHelper != null) {
            networkHelper!!.uploadImage(
                preferenceHelper!!.accessToken,
                base64Image,
                onUploadImageSuccess(callback),
                onUploadImageError(callback)
            )
            return
        }
        Toast.makeText(
            currentActivity!!,
            currentActivity!!.getString(R.string.invalid_session),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * showImageActivityWhenLogin() - hàm show Dialog Image (đây là Show ở màn hình chính)
     */
    fun showImageActivityWhenLogin() {
        // A serviceId of 0 means none is stored, so no banner is requested.
        if (instance!!.preferenceHelper!!.serviceId != 0L) {
            // bannerType and imageDialogPending live in the companion and are read by
            // onSuccessTinTuc, so both are set before the request goes out.
            bannerType = "popup"
            imageDialogPending = true
            instance!!.networkHelper!!
                .requestBanners(
                    preferenceHelper!!.serviceId,
                    onSuccessTinTuc(),
                    onFailedTinTuc()
                )
        }
    }


    /**
     * showImageActivityWhenCall() - hàm show Dialog Image khi game gọi
     */
    fun showImageActivityWhenCall() {
        if (instance!!.preferenceHelper!!.serviceId != 0L) {
            // Same request as the login variant, but "trigger-banner" makes the reply open the
            // call-time image screen.
            bannerType = "trigger-banner"
            imageDialogPending = true
            instance!!.networkHelper!!
                .requestBanners(
                    preferenceHelper!!.serviceId,
                    onSuccessTinTuc(),
                    onFailedTinTuc()
                )
        }
    }

    /**
     * showIngameButtonActivity() - hiện nút In Game để ấn mở form
     */
    fun showIngameButtonActivity() {
        logger!!.log("showIngameButtonActivity")
        // The in-game button screen opens only when the stored in-game flag is on and a nonzero
        // service id is stored.
        if (instance!!.preferenceHelper!!.isIngameButton &&
            instance!!.preferenceHelper!!.serviceId != 0L
        ) {
            val mIntent = Intent(currentActivity, AuthenActivity::class.java)
            val mBundle = Bundle()
            mBundle.putString("fragment_name", "frag_dialog")
            mBundle.putString("type_dialog_frag", "frag_show_ingame_button")
            mIntent.putExtras(mBundle)
            currentActivity!!.startActivity(mIntent)
        }
    }

    /**
     * setStatusIngameButton() - lấy trạng thái nút In Game từ Server
     */
    fun setStatusIngameButton() {
        // The reply is stored by ResponseParser.saveIngameButton; request errors go to
        // ErrorLogListener.
        instance!!.networkHelper!!.requestIngameButton(
            preferenceHelper!!.serviceId,
            onSuccessRequestIngameButton(),
            ErrorLogListener()
        )
    }

    private fun onSuccessRequestIngameButton(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            try {
                ResponseParser.saveIngameButton(currentActivity!!, response!!)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Requests the KOL list; onCheckCharacterSuccess opens the KOL screen when the reply reports
     * exist equal to 1.
     */
    fun showListKOL() {
        instance!!.networkHelper!!.requestKolList(onCheckCharacterSuccess(), onCheckCharacterError())
    }

    /**
     * showDialogUpdateInformationFragment() - mở màn hình cập nhật thông tin
     */
    fun showDialogUpdateInformationFragment() {
        // Opens AuthenActivity on the update-information fragment with no other extras.
        val intent = Intent(currentActivity, AuthenActivity::class.java)
        val bundle = Bundle()
        bundle.putString("fragment_name", "frag_update_information")
        intent.putExtras(bundle)
        currentActivity!!.startActivity(intent)
    }

    /**
     * configPending - đang chờ cấu hình để mở form đăng nhập
     */
    @JvmField
    var configPending = false

    /**
     * setSandboxApiKeyPreference()
     */
    fun setSandboxApiKeyPreference(sandboxApiKey: String?) {
        // A null sandbox key bypasses setSbApiKey and stores "" under the sb_apikey preference,
        // under the helper's monitor.
        if (sandboxApiKey != null) {
            preferenceHelper!!.setSbApiKey(sandboxApiKey)
        } else {
            val helper = preferenceHelper!!
            synchronized(helper) {
                helper.editor!!.putString("com.valraren.gamesdk.pref.sb_apikey", "")
                helper.editor!!.commit()
            }
        }
    }

    /**
     * setRoleIDPreference()
     */
    fun setRoleIDPreference(roleID: String) {
        // An empty role id bypasses setRoleId and is written as "" directly; the server id and
        // role name setters below follow the same pattern.
        if (!TextUtils.isEmpty(roleID)) {
            preferenceHelper!!.setRoleId(roleID)
        } else {
            val helper = preferenceHelper!!
            synchronized(helper) {
                helper.editor!!.putString("com.valraren.gamesdk.pref.roleID", "")
                helper.editor!!.commit()
            }
        }
    }

    /**
     * setServerIDPreference()
     */
    fun setServerIDPreference(serverID: String) {
        if (!TextUtils.isEmpty(serverID)) {
            preferenceHelper!!.setServerId(serverID)
        } else {
            val helper = preferenceHelper!!
            synchronized(helper) {
                helper.editor!!.putString("com.valraren.gamesdk.pref.serverID", "")
                helper.editor!!.commit()
            }
        }
    }

    /**
     * Hàm hỗ trợ lưu lại dịch vụ (service) của nhân vật chơi trong game.
     * Khách hàng sử dụng API này dể tracking thôi.
     */
    fun setServiceIDPreference(serviceId: Long) {
        // No check is made, so any value including 0 is stored, and 0 stops the banner and in-game
        // button calls that require a nonzero serviceId.
        val helper = preferenceHelper!!
        synchronized(helper) {
            helper.editor!!.putLong("com.valraren.gamesdk.pref.serviceId", serviceId)
            helper.editor!!.commit()
        }
    }

    /**
     * SetRoleNamePreference() - set tên nhân vật
     */
    fun setRoleNamePreference(roleName: String) {
        if (!TextUtils.isEmpty(roleName)) {
            preferenceHelper!!.setRoleName(roleName)
        } else {
            val helper = preferenceHelper!!
            synchronized(helper) {
                helper.editor!!.putString("com.valraren.gamesdk.pref.roleName", "")
                helper.editor!!.commit()
            }
        }
    }

    /**
     * setClientIp() - set IP khi connect Server
     */
    fun setClientIp(clientIp: String) {
        // Ignored when the session helper does not exist yet, instead of throwing.
        if (preferenceHelper != null) {
            preferenceHelper!!.clientIp = clientIp
        }
    }

    /**
     * setEnableLog() - Ghi log.
     * Chỉ khách hàng quyết.
     */
    fun setEnableLog(enableLog: Boolean) {
        // Writes the enable-log flag and commits it at once; unlike setClientIp, this throws when
        // preferenceHelper is null.
        val helper = preferenceHelper!!
        synchronized(helper) {
            helper.editor!!.putBoolean("com.valraren.gamesdk.pref.enablelog", enableLog)
            helper.editor!!.commit()
        }
    }

    /**
     * showNotifyWarringWhenLogin() - thông báo cảnh báo khi đăng nhập
     */
    fun showNotifyWarringWhenLogin(intent: Intent?) {
        // Without an intent or extras nothing happens.
        val bundle = intent?.extras ?: return

        val customData = bundle.getString("custom_data")
        // The title falls back through title_dialog, title and the notification title key, ending
        // at the default "Thông báo".
        var title = bundle.getString("title_dialog")
        if (title == null) {
            title = bundle.getString("title")
            if (title == null) {
                title = bundle.getString("gcm.notification.title")
                if (title == null) {
                    title = "Thông báo"
                }
            }
        }

        // The message falls back through message_dialog, body, message and the notification body
        // key, ending at "", which later suppresses the dialog.
        var message = bundle.getString("message_dialog")
        if (message == null) {
            message = bundle.getString("body")
            if (message == null) {
                message = bundle.getString("message")
                if (message == null) {
                    message = bundle.getString("gcm.notification.body")
                    if (message == null) {
                        message = ""
                    }
                }
            }
        }

        var type = ""
        // JSON custom_data supplies the type and may override title and message; optString with a
        // fallback keeps the earlier value when a key is missing. Unparsable JSON keeps the bundle
        // values and leaves type as "".
        if (!customData.isNullOrEmpty()) {
            try {
                val json = JSONObject(customData)
                type = json.optString("type", "")
                title = json.optString("title", title)
                message = json.optString("message", message)
            } catch (e: Exception) {
            }
        } else {
            if (bundle.getString("fragment_name") == SPLAY_POPUP_NOTIFY_APP_FRAGMENT) {
                type = "SECURITY_ALERT"
            }
        }
        // The dialog shows only for a SECURITY_ALERT type or the popup_notify_app fragment, with a
        // non-empty message and a current Activity. For example, custom_data {"type":"INFO"}
        // together with a popup_notify_app fragment still shows it.
        if (type == "SECURITY_ALERT" || bundle.getString("fragment_name") == SPLAY_POPUP_NOTIFY_APP_FRAGMENT) {
            if (message!!.isEmpty()) return
            DialogHelper.showDialog(
                currentActivity ?: return,
                title,
                message,
                DismissOnClickListener()
            )
        }
    }

    /**
     * showDialogWebviewFragment() - Mở tab riêng có WEBVIEW
     */
    fun showDialogWebviewFragment(linkUrl: String) {
        // The URL is passed as given under WEBVIEW_LINK to the webview fragment.
        val intent = Intent(currentActivity, AuthenActivity::class.java)
        val bundle = Bundle()
        bundle.putString("fragment_name", "frag_dialog_webview")
        bundle.putString("WEBVIEW_LINK", linkUrl)
        intent.putExtras(bundle)
        currentActivity!!.startActivity(intent)
    }

    /**
     * sendTotalMoneyPurchaseOfUser() - gửi tổng tiền user đã nạp
     */
    fun sendTotalMoneyPurchaseOfUser(totalMoney: Long) {
        // The current time is divided by 1000 with integer division before it goes to
        // PurchaseTagsTask; for example 123456789 becomes 123456.
        val time = AppUtils.getCurrentTime() / 1000
        val purchaseTagsTask = PurchaseTagsTask(
            currentActivity!!, totalMoney, time
        )
        purchaseTagsTask.execute()
    }

    /**
     * testEventRetention() - gửi thử sự kiện retention
     */
    fun testEventRetention(valueday: Int) {
        // Sends a retention event for the given day count straight away, with no once-only check.
        AppUtils.sendRetentionEvent(currentActivity!!, valueday)
    }

    /**
     * trackLevelAchieved() -  theo dõi level của user đạt được
     */
    fun trackLevelAchieved(af_level: Int?) {
        // A null level is tracked as 0.
        val level = af_level ?: 0
        // The role-level tag task starts first. Then the level goes to AppsFlyer twice (a custom
        // event with role data and af_level_achieved), to Facebook twice, and to Firebase as
        // level_up.
        val roleLevelTagTask = RoleLevelTagTask(
            currentActivity!!,
            level
        )
        roleLevelTagTask.execute()
        val eventValue: MutableMap<String, Any?> = HashMap()
        eventValue["role_level"] = level
        eventValue["server_id"] = instance!!.preferenceHelper!!.getServerId()
        eventValue["role_id"] = instance!!.preferenceHelper!!.getRoleId()
        eventValue["role_name"] = instance!!.preferenceHelper!!.getRoleName()
        AppsFlyerLib.getInstance().logEvent(
            currentActivity,
            "vtc_level_achieved",
            eventValue
        )
        val eventValueAf: MutableMap<String, Any?> = HashMap()
        eventValueAf["af_level"] = level
        AppsFlyerLib.getInstance().logEvent(currentActivity, "af_level_achieved", eventValueAf)
        val eventBundle = Bundle()
        eventBundle.putInt("role_level", level)
        eventBundle.putString("server_id", instance!!.preferenceHelper!!.getServerId())
        eventBundle.putString("role_id", instance!!.preferenceHelper!!.getRoleId())
        eventBundle.putString("role_name", instance!!.preferenceHelper!!.getRoleName())
        instance!!.facebookLogger!!.logEvent("vtc_level_achieved", eventBundle)
        val fbBundle = Bundle()
        fbBundle.putInt("fb_level", level)
        instance!!.facebookLogger!!.logEvent("fb_mobile_level_achieved", fbBundle)
        val bundle = Bundle()
        bundle.putInt("level", level)
        bundle.putString("role_name", instance!!.preferenceHelper!!.getRoleName())
        instance!!.firebaseAnalytics!!.logEvent("level_up", bundle)
        // With useGTM, the custom event reaches Firebase only as the GTM bundle. Otherwise it also
        // goes to the SDK server with the level and role map, and to ThinkingData with the same
        // four fields as JSON.
        if (instance!!.preferenceHelper!!.useGTM) {
            instance!!.firebaseAnalytics!!.logEvent(
                "vtc_level_achieved",
                AppUtils.buildEventBundle(currentActivity, "vtc_level_achieved", "")
            )
        } else {
            instance!!.firebaseAnalytics!!.logEvent("vtc_level_achieved", eventBundle)
            instance!!.networkHelper!!.sendTrackingEvent(
                "vtc_level_achieved",
                ActivityTracker.roleEventKeys(),
                ActivityTracker.roleEventValues(),
                false,
                eventValue
            )
            val jsonObject = JSONObject()
            jsonObject.put("role_level", level)
            jsonObject.put("server_id", instance!!.preferenceHelper!!.getServerId())
            jsonObject.put("role_id", instance!!.preferenceHelper!!.getRoleId())
            jsonObject.put("role_name", instance!!.preferenceHelper!!.getRoleName())
            ApiService.getInstance().sendThinkingEvent("vtc_level_achieved", currentActivity, jsonObject)
        }
    }

    /**
     * trackFirstCompleteLevel() - theo dõi level hoan thành
     */
    fun trackFirstCompleteLevel(context: Context?, userId: String?, success: Boolean) {
        // Sent once per install: FIRST_COMPLETE_LEVEL starts true and is cleared before the event
        // is tracked, so later calls do nothing; a null context also does nothing.
        if (context != null) {
            val preferences = PrefsHelper.getPrefs(context)
            if (preferences.getBoolean("FIRST_COMPLETE_LEVEL", true)) {
                PrefsHelper.putBoolean(
                    context,
                    "FIRST_COMPLETE_LEVEL",
                    false
                )
                // Analytics is initialized from this context only when its tracker is not set yet.
                if (Analytics.tracker == null) {
                    Analytics.init(context)
                }
                Analytics.trackFirstCompleteLevel(userId, success)
            }
        }
    }

    /**
     * trackSpentVirtualCurrency() - theo dõi  tiền ảo
     */
    fun trackSpentVirtualCurrency(af_price: Int, af_content: String?) {
        // Null or empty content becomes "", so the maps, bundles and JSON never carry null for it.
        val content: String = if (TextUtils.isEmpty(af_content)) "" else af_content!!
        val eventValue: MutableMap<String, Any?> = HashMap()
        eventValue["price"] = af_price
        eventValue["content"] = content
        eventValue["server_id"] = instance!!.preferenceHelper!!.getServerId()
        eventValue["role_id"] = instance!!.preferenceHelper!!.getRoleId()
        eventValue["role_name"] = instance!!.preferenceHelper!!.getRoleName()
        // The spend is reported as a custom event and a standard event to both AppsFlyer and
        // Facebook, where the Facebook standard event carries the price as _valueToSum. Firebase
        // also gets spend_virtual_currency.
        AppsFlyerLib.getInstance().logEvent(
            currentActivity,
            "vtc_spent_virtual_currency",
            eventValue
        )
        val eventValueAf: MutableMap<String, Any?> = HashMap()
        eventValueAf["af_price"] = af_price
        eventValueAf["af_content"] = content
        AppsFlyerLib.getInstance().logEvent(currentActivity, "af_spent_credits", eventValueAf)
        val eventBundle = Bundle()
        eventBundle.putInt("price", af_price)
        eventBundle.putString("content", content)
        eventBundle.putString("server_id", instance!!.preferenceHelper!!.getServerId())
        eventBundle.putString("role_id", instance!!.preferenceHelper!!.getRoleId())
        eventBundle.putString("role_name", instance!!.preferenceHelper!!.getRoleName())
        instance!!.facebookLogger!!.logEvent("vtc_spent_virtual_currency", eventBundle)
        val fbBundle = Bundle()
        fbBundle.putString("fb_content", content)
        fbBundle.putInt("_valueToSum", af_price)
        instance!!.facebookLogger!!.logEvent("fb_mobile_spent_credits", fbBundle)
        val bundle = Bundle()
        bundle.putInt("price", af_price)
        bundle.putString("content", content)
        instance!!.firebaseAnalytics!!.logEvent("spend_virtual_currency", bundle)
        // Same GTM switch as trackLevelAchieved: otherwise the SDK server gets the price, content
        // and role map, and ThinkingData gets the same five fields.
        if (instance!!.preferenceHelper!!.useGTM) {
            instance!!.firebaseAnalytics!!.logEvent(
                "vtc_spent_virtual_currency",
                AppUtils.buildEventBundle(currentActivity, "vtc_spent_virtual_currency", "")
            )
        } else {
            instance!!.firebaseAnalytics!!.logEvent("vtc_spent_virtual_currency", eventBundle)
            instance!!.networkHelper!!.sendTrackingEvent(
                "vtc_spent_virtual_currency",
                ActivityTracker.roleEventKeys(),
                ActivityTracker.roleEventValues(),
                false,
                eventValue
            )
            val jsonObject = JSONObject()
            jsonObject.put("price", af_price)
            jsonObject.put("content", content)
            jsonObject.put("server_id", instance!!.preferenceHelper!!.getServerId())
            jsonObject.put("role_id", instance!!.preferenceHelper!!.getRoleId())
            jsonObject.put("role_name", instance!!.preferenceHelper!!.getRoleName())
            ApiService.getInstance().sendThinkingEvent("vtc_spent_virtual_currency", currentActivity, jsonObject)
        }
    }

    /**
     * trackEvent() -  sự kiện tracking
     */
    fun trackEvent(context: Context?, eventName: String?) {
        // Only five known event names are forwarded, each to sentEventToServer under the same
        // name; any other name, or null, only triggers the Analytics initialization.
        if (context != null) {
            if (Analytics.tracker == null) {
                Analytics.init(context)
            }
            if (eventName != null) {
                when (eventName) {
                    "vtc_complete_load_server_list" -> {
                        sentEventToServer(context, "vtc_complete_load_server_list")
                    }
                    "vtc_complete_load_role" -> {
                        sentEventToServer(context, "vtc_complete_load_role")
                    }
                    "vtc_complete_extract_obb" -> {
                        sentEventToServer(context, "vtc_complete_extract_obb")
                    }
                    "vtc_complete_first_update" -> {
                        sentEventToServer(context, "vtc_complete_first_update")
                    }
                    "vtc_complete_create_role" -> {
                        sentEventToServer(context, "vtc_complete_create_role")
                    }
                }
            }
        }
    }

    /**
     * trackRoleLogin() - theo dõi nhân vật đăng nhập
     */
    fun trackRoleLogin(serverID: String, roleID: String, roleName: String) {
        // The three values are stored first, so the events below carry what was just saved; an
        // empty argument is stored as "".
        setServerIDPreference(serverID)
        setRoleIDPreference(roleID)
        setRoleNamePreference(roleName)
        val eventValue: MutableMap<String, Any?> = HashMap()
        eventValue["server_id"] = instance!!.preferenceHelper!!.getServerId()
        eventValue["role_id"] = instance!!.preferenceHelper!!.getRoleId()
        eventValue["role_name"] = instance!!.preferenceHelper!!.getRoleName()
        AppsFlyerLib.getInstance().logEvent(
            currentActivity,
            "vtc_role_login",
            eventValue
        )
        // Two bundles with identical contents are built: one for Facebook and one for Firebase on
        // the non-GTM path.
        val bundle = Bundle()
        val firebaseBundle = Bundle()
        bundle.putString("server_id", instance!!.preferenceHelper!!.getServerId())
        bundle.putString("role_id", instance!!.preferenceHelper!!.getRoleId())
        bundle.putString("role_name", instance!!.preferenceHelper!!.getRoleName())
        firebaseBundle.putString("server_id", instance!!.preferenceHelper!!.getServerId())
        firebaseBundle.putString("role_id", instance!!.preferenceHelper!!.getRoleId())
        firebaseBundle.putString("role_name", instance!!.preferenceHelper!!.getRoleName())
        instance!!.facebookLogger!!.logEvent("vtc_role_login", bundle)
        // GTM mode sends the GTM bundle to Firebase and skips the SDK server and ThinkingData
        // sends.
        if (instance!!.preferenceHelper!!.useGTM) {
            instance!!.firebaseAnalytics!!.logEvent(
                "vtc_role_login",
                AppUtils.buildEventBundle(currentActivity, "vtc_role_login", "")
            )
        } else {
            instance!!.firebaseAnalytics!!.logEvent("vtc_role_login", firebaseBundle)
            instance!!.networkHelper!!.sendTrackingEvent(
                "vtc_role_login",
                ActivityTracker.roleEventKeys(),
                ActivityTracker.roleEventValues(),
                false,
                eventValue
            )
            val jsonObject = JSONObject()
            jsonObject.put("server_id", instance!!.preferenceHelper!!.getServerId())
            jsonObject.put("role_id", instance!!.preferenceHelper!!.getRoleId())
            jsonObject.put("role_name", instance!!.preferenceHelper!!.getRoleName())
            ApiService.getInstance().sendThinkingEvent("vtc_role_login", currentActivity, jsonObject)
        }
    }

    /**
     * trackingInfo() - lấy cấu hình tracking từ Server
     */
    fun trackingInfo() {
        // The reply is handled by onTrackingInfoSuccess, which sets up ThinkingData; errors are
        // ignored.
        instance!!.networkHelper!!.requestTrackingInfo(currentActivity, onTrackingInfoSuccess(), onTrackingInfoError())
    }

    private fun onTrackingInfoSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            try {
                // "data" must be a string. It is decoded by AppUtils.decodeTrackingData and saved
                // under KEY_TRACKING_DATA, and its appId and apiUrl values initialize
                // ThinkingData. Any failure is swallowed, and ThinkingData is then not initialized
                // by this reply.
                val data = response!!.getString("data")
                val trackingData = AppUtils.decodeTrackingData(currentActivity!!, data!!)
                AppUtils.saveString(currentActivity, trackingData, "KEY_TRACKING_DATA")
                initThinkingData(
                    ResponseParser.getValue(trackingData, "appId"),
                    ResponseParser.getValue(trackingData, "apiUrl"),
                    trackingData
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun onTrackingInfoError(): Response.ErrorListener {
        return Response.ErrorListener { }
    }

    /**
     * initThinkingData() - khởi tạo ThinkingData và gửi sự kiện mở app lần đầu
     */
    fun initThinkingData(appId: String?, serverUrl: String?, trackingData: String?) {
        // TDAnalytics is initialized from the app id and server URL twice: once directly and once
        // through a TDConfig built from the same values.
        TDAnalytics.init(currentActivity!!, appId, serverUrl)
        TDAnalytics.init(TDConfig.getInstance(currentActivity!!, appId, serverUrl))
        val helper = preferenceHelper!!
        // The first-open marker is read under the helper's monitor. An empty value means the
        // first-open event has not been sent yet, so it is sent and then marked.
        val firstOpen = synchronized(helper) {
            helper.prefs!!.getString("firstOpenThinkingData", "")
        }
        if (TextUtils.isEmpty(firstOpen)) {
            val jsonObject = JSONObject()
            ApiService.getInstance().sendThinkingEvent("vtc_complete_first_open", currentActivity, jsonObject)
            preferenceHelper!!.markFirstOpenThinkingData()
        }
        sendEventAutoTrack(trackingData)
    }

    /**
     * sendEventAutoTrack() - bật các loại auto track có trong dữ liệu tracking
     */
    private fun sendEventAutoTrack(trackingData: String?) {
        // Only event names present both in the tracking data and in DeviceInfo.getEventCodes
        // count. Their codes are combined with bitwise or, for example codes 1 and 4 give 5, and
        // with no match auto-tracking is left unchanged.
        val events = ResponseParser.parseAutoTrackEvents(trackingData)
        val enabledTypes = LinkedHashMap<String, Int>()
        for ((key, value) in DeviceInfo.getEventCodes()) {
            if (events.contains(key)) {
                enabledTypes[key] = value
            }
        }
        val masks = enabledTypes.values.toList()
        if (masks.isNotEmpty()) {
            // gộp các cờ auto track thành một mask
            val autoTrackMask = masks.reduce { acc, value -> acc or value }
            TDAnalytics.enableAutoTrack(autoTrackMask)
        }
    }

    /**
     * Shares a link through the Facebook share dialog, whose result comes through the new
     * CallbackManager that handleActivityResult forwards to. A non-Activity context throws at the
     * cast and is reported to listener.onError; a null context shows nothing and reports nothing.
     */
    fun postFacebook(contentLink: String?, ctx: Context?, listener: OnPostFacebookListener?) {
        try {
            callbackManager = CallbackManager.Factory.create()
            val activity = ctx as Activity?
            val shareDialog = if (activity != null) ShareDialog(activity) else null
            if (shareDialog != null) {
                shareDialog.registerCallback(callbackManager!!, FacebookShareCallback(listener))
            }
            // The dialog opens only when link content can be shown; otherwise the call ends with
            // no callback.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(contentLink)).build()
                shareDialog?.show(content)
            }
        } catch (e: Exception) {
            listener?.onError("Exception " + e.message)
        }

    }

    /**
     * trackCompleteTutorial - Theo dõi hoàn thành hành trình
     */
    fun trackCompleteTutorial(context: Context?, userId: String?, success: Boolean) {
        // Same once-per-install pattern as trackFirstCompleteLevel, keyed by COMPLETE_TUTORIAL.
        if (context != null) {
            val preferences = PrefsHelper.getPrefs(context)
            if (preferences.getBoolean("COMPLETE_TUTORIAL", true)) {
                PrefsHelper.putBoolean(
                    context,
                    "COMPLETE_TUTORIAL",
                    false
                )
                if (Analytics.tracker == null) {
                    Analytics.init(context)
                }
                Analytics.trackCompleteTutorial(userId, success)
            }
        }
    }

    /**
     * trackCompleteOverTutorial - Theo dõi hoàn thành hành trình tổng thể
     */
    fun trackCompleteOverTutorial(context: Context?, userId: String?, success: Boolean) {
        // Keyed by COMPLETE_OVER_TUTORIAL, so it is tracked once regardless of the
        // COMPLETE_TUTORIAL flag.
        if (context != null) {
            val preferences = PrefsHelper.getPrefs(context)
            if (preferences.getBoolean("COMPLETE_OVER_TUTORIAL", true)) {
                PrefsHelper.putBoolean(
                    context,
                    "COMPLETE_OVER_TUTORIAL",
                    false
                )
                if (Analytics.tracker == null) {
                    Analytics.init(context)
                }
                Analytics.trackCompleteOverTutorial(userId, success)
            }
        }
    }

    /**
     * Turns Crashlytics collection on for the default instance; any exception from getInstance or
     * the setter is swallowed.
     */
    fun initCrashlytic(context: Context?) {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } catch (ignored: Exception) {
        }

    }

    /**
     * trackFBInstall() - khởi tạo Facebook SDK và đọc các meta-data của ứng dụng
     */
    fun trackFBInstall(context: Context?) {
        try {
            // The passed context's application context is used first, then the current Activity's;
            // with neither, the method returns.
            val applicationContext = context?.applicationContext
                ?: currentActivity?.applicationContext
                ?: return
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(applicationContext)
            }
            // If the Facebook SDK is still not initialized, the meta-data loading below is
            // skipped.
            if (!FacebookSdk.isInitialized()) {
                return
            }
            loadFacebookAppId(applicationContext)
            // AppEventsLogger.activateApp needs an Application: the application context is used
            // when it is one, otherwise the Activity's application.
            val application = applicationContext as? Application ?: currentActivity?.application
            if (application != null) {
                AppEventsLogger.activateApp(application)
            }
            // The ads application id and the useGTM flag are copied from manifest meta-data into
            // the session helper, so useGTM reflects the manifest only after this runs.
            loadAdmobAppId(applicationContext)
            loadUseGtm(applicationContext)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the Facebook app id from manifest meta-data. An empty or missing value leaves the
     * stored id unchanged, and a missing package or a null helper is ignored.
     */
    private fun loadFacebookAppId(context: Context?) {
        try {
            val applicationInfo = context!!.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            if (metaData != null) {
                val facebookAppId = metaData.getString("com.facebook.sdk.ApplicationId")
                if (!TextUtils.isEmpty(facebookAppId)) {
                    instance!!.preferenceHelper!!.facebookApplicationId = facebookAppId
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }
    }

    private fun loadAdmobAppId(context: Context?) {
        try {
            val applicationInfo = context!!.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            if (metaData != null) {
                // Unlike the Facebook id, the ads application id is stored even when the key is
                // missing and the value is null.
                val admobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
                instance!!.preferenceHelper!!.setAdmobAppId(admobAppId)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }
    }

    private fun loadUseGtm(context: Context?) {
        try {
            val applicationInfo = context!!.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = applicationInfo.metaData
            if (metaData != null) {
                // A missing useGTM key reads as false, so GTM mode stays off unless the manifest
                // sets it.
                val useGtm = metaData.getBoolean("useGTM")
                instance!!.preferenceHelper!!.useGTM = useGtm
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }
    }

    companion object {
        const val TAG = "SplayGameSDK"

        /**
         * The ActivityTracker that init delegates to; as a JvmField it is one shared object for
         * every caller.
         */
        @JvmField
        val sdkInitializer = ActivityTracker()

        /**
         * Volatile, so a thread reading instance sees the most recently assigned reference.
         */
        @Volatile
        @JvmField
        var instance: SplayGameSDK? = null

        /**
         * Trả về đối tượng SDK đã khởi tạo bởi [init], hoặc null nếu chưa khởi tạo.
         */
        @JvmStatic
        fun getInstance(): SplayGameSDK? = instance

        /**
         * Hàm khởi tạo SDK.
         */
        @JvmStatic
        @Synchronized
        fun init(context: Activity, appId: String?, deviceID: String?): SplayGameSDK? {
            // Synchronized on the companion, so concurrent init calls run one at a time.
            return sdkInitializer.initialize(context, appId, deviceID)
        }

        /**
         * The Activity used for dialogs, toasts and starting AuthenActivity; many methods fail at
         * !! when it is null.
         */
        @JvmField
        var currentActivity: Activity? = null

        /**
         * Replaced by each inviteFacebook or postFacebook call; only the most recent one receives
         * activity results.
         */
        @JvmField
        var callbackManager: CallbackManager? = null

        /**
         * Set by the two banner show calls and cleared by the first banner reply that follows.
         */
        @JvmField
        var imageDialogPending = false

        /**
         * Selects which image screen a banner reply opens: "popup", the default, or
         * "trigger-banner".
         */
        @JvmField
        var bannerType: String = "popup"

        @JvmStatic
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Request code 10024 is the one logoutSuccess and checkDeviceErrorListener use to
            // start AuthenActivity. A cancelled result on that code is turned into the
            // "com.brileren.login.cancel" local broadcast. Every other request code goes to the
            // Facebook callbackManager last created by inviteFacebook or postFacebook.
            if (requestCode == 10024) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    val activity = currentActivity
                    if (activity != null) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            Intent("com.brileren.login.cancel")
                        )
                    }
                }
            } else {
                // Exceptions from the Facebook callback are swallowed, so activity-result handling
                // never throws to the host.
                try {
                    if (callbackManager != null) {
                        callbackManager?.onActivityResult(requestCode, resultCode, data)
                    }
                } catch (ignored: Exception) {
                }

            }

        }

        /**
         * The fragment_name value that makes showNotifyWarringWhenLogin show a dialog even when
         * there is no custom_data.
         */
        private const val SPLAY_POPUP_NOTIFY_APP_FRAGMENT = "popup_notify_app"

    }


}
