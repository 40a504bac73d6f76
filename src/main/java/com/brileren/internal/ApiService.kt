/*
 * Builds form POST requests to the SDK server from call-specific arguments. Most calls start from
 * session(), which holds the logged-in user's token and ids, and add their own fields. Calls made
 * before login, such as login and fastLogin, send only explicit fields. post then merges the
 * shared params and api_key into the body and queues the request on the static requestQueue.
 * ActivityTracker.initialize must first set requestQueue, baseUrl, apiKey and the device_id param
 * on the object that getInstance returns; otherwise post fails at the queue.
 */
package com.brileren.internal

import android.app.Activity
import cn.thinkingdata.analytics.TDAnalytics
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import org.json.JSONObject

/**
 * Volley client for every call to the SDK's server. Each call posts its arguments, together with
 * [params], as form params to its own path under [baseUrl], and hands the server's JSONObject to
 * the caller's listeners. [baseUrl] is a setting: it comes from the host app's manifest meta-data
 * (com.valraren.gamesdk.API_URL) when the SDK starts, and AppConfigRequester sets it.
 */
class ApiService {

    /**
     * A slash is put between this and each path, so a base B with path account/login gives
     * B/account/login.
     */
    @JvmField
    var baseUrl: String? = null

    /**
     * Goes into every posted body as api_key, and a null key is sent empty.
     * ActivityTracker.initialize sets it from the game's appId.
     */
    @JvmField
    var apiKey: String? = null

    /**
     * Params sent with every call, e.g. the device id.
     */
    @JvmField
    val params: MutableMap<String, String> = HashMap()

    /**
     * Posts args to baseUrl/path on the shared queue. The tag lets a screen cancel its own
     * requests (BaseFragment.onDetach).
     */
    private fun post(path: String, tag: String?, args: Map<String, String?>, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) {
        // Copying params first lets api_key and the call's own args replace a shared param with
        // the same name, and the shared map itself is left unchanged.
        val body = HashMap(params)
        body["api_key"] = apiKey ?: ""
        // A null argument is still sent, with an empty value, so the server receives every key the
        // call names.
        for ((key, value) in args) {
            body[key] = value ?: ""
        }
        val request = ConfigRequest(Request.Method.POST, "$baseUrl/$path", body, listener, errorListener)
        // A request posted with a null tag is never matched by a cancel-by-tag, so it runs on
        // after its screen is gone.
        request.tag = tag
        // With caching off, a repeated call such as checkDevice always goes to the network rather
        // than returning an earlier stored answer.
        request.setShouldCache(false)
        // Throws NullPointerException if requestQueue was never set. The request runs
        // asynchronously, so post returns before any listener is called.
        requestQueue!!.add(request)
    }

    /** The logged-in user's token and ids, which the server needs to know who calls. */
    private fun session(): Map<String, String?> {
        // Read at call time, so the fields belong to whoever is logged in at that moment. With no
        // SessionManager yet, all four fields are sent empty.
        val session = SessionManager.instance
        return mapOf(
            "access_token" to session?.accessToken,
            "user_id" to session?.userId,
            "server_id" to session?.getServerId(),
            "role_id" to session?.getRoleId()
        )
    }

    fun checkDevice(listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/check-device", null, session(), listener, errorListener)
    }

    fun authenTokenSdk(listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("kol/token", null, session(), listener, errorListener)
    }

    /**
     * On duplicate keys the map on the right of + wins, so call fields replace session fields.
     * Here token is simply added.
     */
    fun submitSupport(token: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("kol/support", null, session() + mapOf("token" to token), listener, errorListener)
    }

    fun checkKolPopup(listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("kol/check", null, session(), listener, errorListener)
    }

    /**
     * Sends the KOL code that the dialog saved in the session just before this call.
     */
    fun sendInputCode(listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // The code is read from the session only when this runs. If it was never saved, code is
        // sent empty.
        post("kol/input-code", null, session() + mapOf("code" to SessionManager.instance?.inputCode), listener, errorListener)
    }

    fun requestKolList(listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("kol/list", null, session(), listener, errorListener)
    }

    fun getUserInfo(tag: String?, userName: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/info", tag, session() + mapOf("username" to userName), listener, errorListener)
    }

    /**
     * Reports an event to the SDK's own tracking endpoint; keys[i] is sent with values[i], then
     * the extra values. Nothing listens for the answer.
     */
    fun sendTrackingEvent(eventName: String, keys: Array<out String?>, values: Array<out Any?>, isSandbox: Boolean, extra: Map<String, Any?>?) {
        // Starts from the session fields, so keys named server_id or role_id replace the session's
        // values. For example, ActivityTracker.roleEventKeys does this with the same
        // SessionManager values.
        val args = HashMap<String, String?>(session())
        args["event_name"] = eventName
        args["sandbox"] = if (isSandbox) "1" else "0"
        // A null key is skipped along with its value. If values is shorter than keys, the
        // unmatched key is sent empty, and values beyond the last key are ignored. For example, 4
        // keys and 3 values send the fourth key empty.
        for (i in keys.indices) {
            args[keys[i] ?: continue] = values.getOrNull(i)?.toString()
        }
        // Extra values are applied last, so they replace any key or session field with the same
        // name.
        extra?.forEach { (key, value) -> args[key] = value?.toString() }
        post("tracking/event", null, args, null, null)
    }

    /**
     * ThinkingData's own SDK (set up by SplayGameSDK.initThinkingData) sends the event.
     */
    fun sendThinkingEvent(eventName: String, activity: Activity?, properties: JSONObject) {
        // The event bypasses post, so no baseUrl, params or api_key are added.
        TDAnalytics.track(eventName, properties)
    }

    /**
     * Only builds an address and sends no request. For example, userId 42 gives baseUrl/avatar/42.
     */
    fun getAvatarUrl(userId: String?): String {
        return "$baseUrl/avatar/$userId"
    }

    /**
     * The argument's user_id replaces the one from session(), because the right-hand map wins.
     */
    fun requestLogout(userId: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/logout", null, session() + mapOf("user_id" to userId), listener, errorListener)
    }

    /**
     * serviceId is sent as a decimal string, so 7 becomes "7".
     */
    fun requestBanners(serviceId: Long, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("banner/list", null, session() + mapOf("service_id" to serviceId.toString()), listener, errorListener)
    }

    fun requestIngameButton(serviceId: Long, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("ingame-button", null, session() + mapOf("service_id" to serviceId.toString()), listener, errorListener)
    }

    /**
     * With a null activity, package_name is sent empty.
     */
    fun requestTrackingInfo(activity: Activity?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("tracking/info", null, session() + mapOf("package_name" to activity?.packageName), listener, errorListener)
    }

    /**
     * Sends no session fields, so the token must be passed in by the caller.
     */
    fun savePurchase(token: String, transactionId: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("purchase/save", null, mapOf("access_token" to token, "transaction_id" to transactionId), listener, errorListener)
    }

    fun uploadImage(token: String, base64Image: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/upload-image", null, mapOf("access_token" to token, "image" to base64Image), listener, errorListener)
    }

    fun requestPurchases(tag: String?, accessToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("purchase/list", tag, mapOf("access_token" to accessToken), listener, errorListener)
    }

    fun deleteUser(tag: String?, accessToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/delete", tag, mapOf("access_token" to accessToken), listener, errorListener)
    }

    /**
     * Sends no session fields, because nobody is logged in yet.
     */
    fun login(clientId: String?, username: String, password: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/login", null, mapOf("client_id" to clientId, "username" to username, "password" to password), listener, errorListener)
    }

    /**
     * Guest login: the server creates a guest account for this device, or returns the one it made
     * before.
     */
    fun fastLogin(clientId: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/fast-login", null, mapOf("client_id" to clientId), listener, errorListener)
    }

    /**
     * A null language or country is sent empty rather than left out.
     */
    fun loginWithGoogle(loginMethod: String?, googleId: String, email: String, displayName: String, language: String?, country: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/login-google", null, mapOf(
            "login_method" to loginMethod, "google_id" to googleId, "email" to email,
            "display_name" to displayName, "language" to language, "country" to country
        ), listener, errorListener)
    }

    /**
     * Both password fields are sent as given, and no comparison between them is made here.
     */
    fun registerAccount(username: String, password: String, confirmPassword: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/register", null, mapOf("username" to username, "password" to password, "confirm_password" to confirmPassword), listener, errorListener)
    }

    /**
     * Starts a sign-up by mobile number; the server sends the OTP to that number.
     */
    fun registerMobile(tag: String?, username: String, password: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/register-mobile", tag, mapOf("username" to username, "password" to password), listener, errorListener)
    }

    /**
     * Repeats the username and password given to registerMobile, adding the phone number and the
     * OTP that was received.
     */
    fun confirmMobile(tag: String?, username: String, password: String, phone: String, otp: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/confirm-mobile", tag, mapOf("username" to username, "password" to password, "phone" to phone, "otp" to otp), listener, errorListener)
    }

    fun deleteUserByMobile(tag: String?, accessToken: String, otp: String, lastDigits: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/delete-by-mobile", tag, mapOf("access_token" to accessToken, "otp" to otp, "last_digits" to lastDigits), listener, errorListener)
    }

    /**
     * Sends the player's and guardian's info; the server answers with the request_id that
     * [confirmRegisterOtp] sends back with the OTP.
     */
    fun sendRegisterOtp(tag: String?, playerName: String, playerPhone: String, playerDate: String, guardianName: String, guardianPhone: String, guardianDate: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/update-info/send-otp", tag, session() + mapOf(
            "player_name" to playerName, "player_phone" to playerPhone, "player_date" to playerDate,
            "guardian_name" to guardianName, "guardian_phone" to guardianPhone, "guardian_date" to guardianDate
        ), listener, errorListener)
    }

    fun confirmRegisterOtp(tag: String?, otp: String, requestId: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/update-info/confirm", tag, session() + mapOf("otp" to otp, "request_id" to requestId), listener, errorListener)
    }

    /**
     * Works without a session, so it can be used by a user who cannot log in.
     */
    fun resetPassword(tag: String?, username: String, otp: String, lastDigits: String, newPassword: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/reset-password", tag, mapOf("username" to username, "otp" to otp, "last_digits" to lastDigits, "new_password" to newPassword), listener, errorListener)
    }

    /**
     * The in-app products for the payment screen.
     */
    fun getConfig(accessToken: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("payment/config", null, mapOf("access_token" to accessToken), listener, errorListener)
    }

    fun logIap(tag: String?, accessToken: String, orderId: String, address: String, purchaseOrderId: String, receipt: String, productInfo: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("payment/log-iap", tag, mapOf(
            "access_token" to accessToken, "order_id" to orderId, "address" to address,
            "purchase_order_id" to purchaseOrderId, "receipt" to receipt, "product_info" to productInfo
        ), listener, errorListener)
    }

    /**
     * The Facebook token is sent as facebook_token, separate from any access_token field.
     */
    fun loginWithFacebook(loginMethod: String?, facebookId: String, email: String, name: String, displayName: String, gender: String, tokenForBusiness: String, accessToken: String, language: String?, country: String?, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("account/login-facebook", null, mapOf(
            "login_method" to loginMethod, "facebook_id" to facebookId, "email" to email, "name" to name,
            "display_name" to displayName, "gender" to gender, "token_for_business" to tokenForBusiness,
            "facebook_token" to accessToken, "language" to language, "country" to country
        ), listener, errorListener)
    }

    /**
     * The news and events of the in-game button's screens.
     */
    fun getEventList(serviceId: Long, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        post("news/list", null, session() + mapOf("service_id" to serviceId.toString()), listener, errorListener)
    }

    /**
     * Reports minutes of play time for the play session.
     */
    fun sendTimePlayerRequest(minutes: Int, sessionId: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // minutes is sent as a decimal string, so 5 becomes "5".
        post("playtime/send", null, session() + mapOf("minutes" to minutes.toString(), "session_id" to sessionId), listener, errorListener)
    }

    companion object {
        @JvmField
        var instance: ApiService? = null

        /**
         * One queue shared by every ApiService. ActivityTracker.initialize sets it from
         * VolleyInitializer before any call is posted.
         */
        @JvmField
        var requestQueue: RequestQueue? = null

        /**
         * Returns the object from VolleyManager.getInstance(), the same one
         * ActivityTracker.initialize gives its baseUrl, apiKey and device_id. Calls made before
         * initialize therefore go out without these settings.
         */
        @JvmStatic
        fun getInstance(): ApiService {
            return VolleyManager.getInstance()
        }
    }
}
