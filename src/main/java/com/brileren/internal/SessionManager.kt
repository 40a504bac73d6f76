/*
 * Keeps the SDK's login session, player and guardian details, partner keys, policy URLs and
 * assorted flags in one EncryptedPreferences store, reached through one shared SessionManager.
 * getInstance builds the manager on its first call, sets prefs to the store and editor to an
 * editor taken from that store, and returns the same object on each later call. Readers go through
 * prefs and get a default when a key is absent. Writers put values into the shared editor and
 * commit straight away. The getters, setters and methods are synchronized on the manager, so one
 * member's puts and commit do not interleave with another's.
 */
package com.brileren.internal

import android.content.Context
import android.content.SharedPreferences
import com.valraren.gamesdk.models.SplaySession

/**
 * When built with its bare constructor, prefs and editor stay null and the !! accesses throw until
 * both are assigned; getInstance is the code here that assigns them.
 */
class SessionManager {

    /**
     * getInstance assigns this once, and editor is taken from this same object, so replacing one
     * without the other splits reads and writes across two stores.
     */
    @JvmField
    var prefs: EncryptedPreferences? = null

    /**
     * One editor holds pending puts for every writer until commit. The instance lock is what stops
     * one member's puts from being committed by another member's commit, and code that touches
     * this public field directly is outside that lock.
     */
    @JvmField
    var editor: SharedPreferences.Editor? = null

    /**
     * Writes every session field and sets the login flag to true, then commits once, so the whole
     * set goes out in a single commit. The keys match the ones clearSession resets, except email
     * and mobile, which clearSession empties and this method leaves alone.
     */
    @Synchronized
    fun saveSession(session: SplaySession) {
        editor!!.putString(
            "com.valraren.gamesdk.pref.accesstoken",
            session.accessToken
        )
        editor!!.putString(
            "com.valraren.gamesdk.pref.refreshtoken",
            session.refreshToken
        )
        editor!!.putString(
            "com.valraren.gamesdk.pref.expire",
            session.expireDate
        )
        editor!!.putString(
            "com.valraren.gamesdk.pref.userid",
            session.userId
        )
        editor!!.putString(
            "com.valraren.gamesdk.pref.username",
            session.userName
        )
        editor!!.putInt(
            "com.valraren.gamesdk.pref.accountype",
            session.accountType
        )
        editor!!.putInt("com.valraren.gamesdk.pref.ageUserPlay", session.age)
        // The same flag that clearSession sets to false.
        editor!!.putBoolean("com.valraren.gamesdk.pref.login", true)
        editor!!.commit()
    }

    /**
     * Empties the player and guardian strings and puts the two counters back to the defaults their
     * getters use. So after a reset positionUpdateInfo reads 1 and requestId reads 0, the same as
     * on a store that never held them. Session tokens are left as they were.
     */
    @Synchronized
    fun resetPlayerInfo() {
        editor!!.putString("com.valraren.gamesdk.pref.player_username", "")
        editor!!.putString("com.valraren.gamesdk.pref.player_datetime", "")
        editor!!.putString("com.valraren.gamesdk.pref.player_phone_number", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_username", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_datetime", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_phone_number", "")

        editor!!.putInt("com.valraren.gamesdk.position_update_info", 1)
        editor!!.putInt("com.valraren.gamesdk.request_id", 0)
        editor!!.commit()
    }

    /**
     * Logs out by overwriting keys rather than removing them. accountType gets -1 and age gets 0,
     * the defaults the getters return, so a cleared store reads like one that was never logged in.
     * Role, server, apiKey, player and guardian values are kept.
     */
    @Synchronized
    fun clearSession() {
        editor!!.putString("com.valraren.gamesdk.pref.accesstoken", "")
        editor!!.putString("com.valraren.gamesdk.pref.refreshtoken", "")
        editor!!.putString("com.valraren.gamesdk.pref.expire", "")
        editor!!.putString("com.valraren.gamesdk.pref.userid", "")
        editor!!.putString("com.valraren.gamesdk.pref.username", "")
        editor!!.putString("com.valraren.gamesdk.pref.email", "")
        editor!!.putString("com.valraren.gamesdk.pref.mobile", "")
        editor!!.putInt("com.valraren.gamesdk.pref.accountype", -1)
        editor!!.putInt("com.valraren.gamesdk.pref.ageUserPlay", 0)
        editor!!.putBoolean("com.valraren.gamesdk.pref.login", false)
        editor!!.commit()
    }

    /**
     * toString makes the result a non-null String. An absent key gives the empty default, but a
     * null coming back from the store would become the four-letter text null.
     */
    @get:Synchronized
    val userId: String
        get() = prefs!!.getString("com.valraren.gamesdk.pref.userid", "").toString()

    @get:Synchronized
    val accessToken: String
        get() = prefs!!.getString("com.valraren.gamesdk.pref.accesstoken", "").toString()

    /**
     * Kept apart from the sandbox key that setSbApiKey stores under sb_apikey.
     */
    @get:Synchronized
    val apiKey: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.apikey", "")

    /**
     * Commits straight away, so each setter is its own write and no batching happens across calls.
     */
    @Synchronized
    fun setApiKey(str: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.apikey", str)
        editor!!.commit()
    }

    /**
     * Role id, role name and server id are kept through both clearSession and resetPlayerInfo.
     */
    @Synchronized
    fun getRoleId():String?{
        return prefs!!.getString("com.valraren.gamesdk.pref.roleID", "")
    }

    @Synchronized
    fun setRoleId(str: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.roleID", str)
        editor!!.commit()
    }

    /**
     * Returns 0 while the serviceId key is absent.
     */
    @get:Synchronized
    val serviceId: Long
        get() = prefs!!.getLong("com.valraren.gamesdk.pref.serviceId", 0)

    /**
     * The key strings are where the data lives: changing one, even to bring this key in line with
     * the .pref. keys, makes existing installs read the default.
     */
    @get:Synchronized
    val agencyId: String?
        get() = prefs!!.getString("com.valraren.gamesdk.agencyId", "")

    @get:Synchronized
    val isEnableLog: Boolean
        get() = prefs!!.getBoolean("com.valraren.gamesdk.pref.enablelog", false)

    @Synchronized
    fun getRoleName():String?{
        return prefs!!.getString("com.valraren.gamesdk.pref.roleName", "")
    }

    @Synchronized
    fun setRoleName(str: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.roleName", str)
        editor!!.commit()
    }

    @Synchronized
    fun getServerId():String?{
        return prefs!!.getString("com.valraren.gamesdk.pref.serverID", "")
    }

    @Synchronized
    fun setServerId(str:String?) {
        editor!!.putString("com.valraren.gamesdk.pref.serverID", str)
        editor!!.commit()
    }

    /**
     * 0 until saveTimeOpenApp has run; after that it holds milliseconds since the epoch, so a
     * value saved 60,000 ms ago gives an elapsed time of 60,000 when taken away from
     * currentTimeMillis.
     */
    @get:Synchronized
    val timeOpenApp: Long
        get() = prefs!!.getLong("timeOpenApp", 0)

    // Records the current time as the time the app was opened
    @Synchronized
    fun saveTimeOpenApp() {
        editor!!.putLong("timeOpenApp", System.currentTimeMillis())
        editor!!.commit()
    }

    /**
     * Get and set each take the instance lock, as with the other property pairs below.
     */
    @get:Synchronized
    @set:Synchronized
    var did: String?
        get() = prefs!!.getString("com.valraren.gamesdk.did", "")
        set(did) {
            editor!!.putString("com.valraren.gamesdk.did", did)
            editor!!.commit()
        }

    /**
     * This getter checks prefs for null and returns the empty string rather than throwing, so it
     * can be read from a manager whose fields were never assigned; the setter has no such check
     * and still needs editor.
     */
    @get:Synchronized
    @set:Synchronized
    var helperGoogleAdvertising: String?
        get() = if (prefs != null) {
            prefs!!.getString("helper_google_advertising", "")
        } else ""
        set(did) {
            editor!!.putString("helper_google_advertising", did)
            editor!!.commit()
        }

    /**
     * Writes the googleAds key, which is a different key from helper_google_advertising.
     */
    @Synchronized
    fun setGoogleAds(did: String?) {
        editor!!.putString("googleAds", did)
        editor!!.commit()
    }

    @get:Synchronized
    val firstOpenScreenLogin: String?
        get() = prefs!!.getString("firstOpenScreenLogin", "")

    /**
     * Stores the key's own name as a marker, so firstOpenScreenLogin changes from the empty
     * default to a non-empty string; checking for non-empty tells whether this has run.
     */
    @Synchronized
    fun markFirstOpenScreenLogin() {
        editor!!.putString("firstOpenScreenLogin", "firstOpenScreenLogin")
        editor!!.commit()
    }

    /**
     * -1 is both the default and what clearSession writes, so a cleared store and an empty one
     * read the same.
     */
    @get:Synchronized
    val accountType: Int
        get() = prefs!!.getInt("com.valraren.gamesdk.pref.accountype", -1)

    @get:Synchronized
    val loadSdk: String?
        get() = prefs!!.getString("loadSdk", "")

    /**
     * Same marker pattern: the key loadSdkError gets its own name as its value.
     */
    @Synchronized
    fun markLoadSdkError() {
        editor!!.putString("loadSdkError", "loadSdkError")
        editor!!.commit()
    }

    @get:Synchronized
    @set:Synchronized
    var instanceId: String?
        get() = prefs!!.getString("instanceId", "")
        set(instanceId) {
            editor!!.putString("instanceId", instanceId)
            editor!!.commit()
        }

    /**
     * Stores the referrer string as given, under its own key.
     */
    @Synchronized
    fun setReferrer(referrer: String?) {
        editor!!.putString("com.valraren.gamesdk.referrer", referrer)
        editor!!.commit()
    }

    @get:Synchronized
    @set:Synchronized
    var appsFlyerId: String?
        get() = prefs!!.getString("appsFlyerId", "")
        set(appsFlyerId) {
            editor!!.putString("appsFlyerId", appsFlyerId)
            editor!!.commit()
        }

    /**
     * Marker pattern again, under the firstOpenThinkingData key.
     */
    @Synchronized
    fun markFirstOpenThinkingData() {
        editor!!.putString("firstOpenThinkingData", "firstOpenThinkingData")
        editor!!.commit()
    }

    @get:Synchronized
    @set:Synchronized
    var appFlyerKey: String?
        get() = prefs!!.getString("appFlyerKey", "")
        set(appFlyerKey) {
            editor!!.putString("appFlyerKey", appFlyerKey)
            editor!!.commit()
        }

    /**
     * resetPlayerInfo empties this, along with the other guardian and player fields.
     */
    @get:Synchronized
    @set:Synchronized
    var guardianPhoneNumber: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.guardian_phone_number", "")
        set(guardian_phone) {
            editor!!.putString("com.valraren.gamesdk.pref.guardian_phone_number", guardian_phone)
            editor!!.commit()
        }

    @get:Synchronized
    val guardianUsername: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.guardian_username", "")

    @Synchronized
    fun setGuardianDatetime(guardianDatetime: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.guardian_datetime", guardianDatetime)
        editor!!.commit()
    }

    /**
     * clearSession leaves this key as it was, so the last login method is still there after
     * logout.
     */
    @get:Synchronized
    @set:Synchronized
    var loginMethod: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.login_method", "")
        set(loginMethod) {
            editor!!.putString("com.valraren.gamesdk.pref.login_method", loginMethod)
            editor!!.commit()
        }

    /**
     * clearSession empties this, but saveSession does not write it, so only this setter fills it.
     */
    @get:Synchronized
    @set:Synchronized
    var email: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.email", "")
        set(email) {
            editor!!.putString("com.valraren.gamesdk.pref.email", email)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var mobile: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.mobile", "")
        set(mobile) {
            editor!!.putString("com.valraren.gamesdk.pref.mobile", mobile)
            editor!!.commit()
        }

    @get:Synchronized
    val username: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.username", "")

    /**
     * Stored under account_joined, a key without the package prefix.
     */
    @Synchronized
    fun setAccountJoined(joined: String?) {
        editor!!.putString("account_joined", joined)
        editor!!.commit()
    }

    @get:Synchronized
    @set:Synchronized
    var tokenFirebase: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.tokenFirebase", "")
        set(tokenFirebase) {
            editor!!.putString("com.valraren.gamesdk.pref.tokenFirebase", tokenFirebase)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var clientIp: String?
        get() = prefs!!.getString("clientIp", "")
        set(clientIp) {
            editor!!.putString("clientIp", clientIp)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var playerPhoneNumber: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.player_phone_number", "")
        set(player_phone) {
            editor!!.putString("com.valraren.gamesdk.pref.player_phone_number", player_phone)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var playerUsername: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.player_username", "")
        set(playerUsername) {
            editor!!.putString("com.valraren.gamesdk.pref.player_username", playerUsername)
            editor!!.commit()
        }

    /**
     * false until set; both read and write go through the instance lock.
     */
    @get:Synchronized
    @set:Synchronized
    var isIngameButton: Boolean
        get() = prefs!!.getBoolean("ingameButton", false)
        set(boolean) {
            editor!!.putBoolean("ingameButton", boolean)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var operationPayload: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.operationPayload", "")
        set(payload) {
            editor!!.putString("com.valraren.gamesdk.pref.operationPayload", payload)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var vtcPay: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.vtcPayload", "")
        set(payload) {
            editor!!.putString("com.valraren.gamesdk.pref.vtcPayload", payload)
            editor!!.commit()
        }

    /**
     * Each language has its own key ending in en, km or vi, and each getter returns the empty
     * string until the matching setter runs.
     */
    @get:Synchronized
    @set:Synchronized
    var privacyUrlEnglish: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.privacy_url_en", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.privacy_url_en", url)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var privacyUrlCambodian: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.privacy_url_km", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.privacy_url_km", url)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var privacyUrlVietnamese: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.privacy_url_vi", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.privacy_url_vi", url)
            editor!!.commit()
        }

    /**
     * Reads and writes the tos_url_en key, the English terms entry alongside the km and vi ones
     * below.
     */
    @get:Synchronized
    @set:Synchronized
    var privacyTermOfService: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.tos_url_en", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.tos_url_en", url)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var privacyTermOfServiceCambodian: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.tos_url_km", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.tos_url_km", url)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var privacyTermOfServiceVietnamese: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.tos_url_vi", "")
        set(url) {
            editor!!.putString("com.valraren.gamesdk.pref.tos_url_vi", url)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var playerDatetime: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.player_datetime", "")
        set(playerDatetime) {
            editor!!.putString("com.valraren.gamesdk.pref.player_datetime", playerDatetime)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var onesignalKey: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.onesignal_key", "")
        set(onesignal) {
            editor!!.putString("com.valraren.gamesdk.pref.onesignal_key", onesignal)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var packageName: String?
        get() = prefs!!.getString("packageName", "")
        set(packageName) {
            editor!!.putString("packageName", packageName)
            editor!!.commit()
        }

    /**
     * Stored as the caller gives it; nothing here converts or checks the value.
     */
    @get:Synchronized
    @set:Synchronized
    var timeVisit: Long
        get() = prefs!!.getLong("timeVisit", 0)
        set(timeVisit) {
            editor!!.putLong("timeVisit", timeVisit)
            editor!!.commit()
        }

    /**
     * The default of 1 matches what resetPlayerInfo writes, so reset and never-set read alike.
     */
    @get:Synchronized
    @set:Synchronized
    var positionUpdateInfo: Int
        get() = prefs!!.getInt("com.valraren.gamesdk.position_update_info", 1)
        set(positionUpdateInfo) {
            editor!!.putInt("com.valraren.gamesdk.position_update_info", positionUpdateInfo)
            editor!!.commit()
        }

    /**
     * 0 by default and after resetPlayerInfo.
     */
    @get:Synchronized
    @set:Synchronized
    var requestId: Int
        get() = prefs!!.getInt("com.valraren.gamesdk.request_id", 0)
        set(requestId) {
            editor!!.putInt("com.valraren.gamesdk.request_id", requestId)
            editor!!.commit()
        }

    /**
     * Reads 0 until a value is written; resetPlayerInfo and clearSession leave it as it was.
     */
    @get:Synchronized
    @set:Synchronized
    var forceUpdate: Int
        get() = prefs!!.getInt("com.valraren.gamesdk.force_update", 0)
        set(forceUpdate) {
            editor!!.putInt("com.valraren.gamesdk.force_update", forceUpdate)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var otherConfig: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.other_config", "")
        set(otherConfig) {
            editor!!.putString("com.valraren.gamesdk.pref.other_config", otherConfig)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var useGTM: Boolean
        get() = prefs!!.getBoolean("useGTM", false)
        set(useGTM) {
            editor!!.putBoolean("useGTM", useGTM)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var facebookApplicationId: String?
        get() = prefs!!.getString("facebookApplicationId", "")
        set(facebookApplicationId) {
            editor!!.putString("facebookApplicationId", facebookApplicationId)
            editor!!.commit()
        }

    @get:Synchronized
    @set:Synchronized
    var inputCode: String?
        get() = prefs!!.getString("com.valraren.gamesdk.pref.inputCode", "")
        set(inputCode) {
            editor!!.putString("com.valraren.gamesdk.pref.inputCode", inputCode)
            editor!!.commit()
        }

    /**
     * Marker pattern under the first_open key.
     */
    @Synchronized
    fun markFirstOpen() {
        editor!!.putString("first_open", "first_open")
        editor!!.commit()
    }

    /**
     * Paired with getTrackingPartners, which reads the same key and returns the empty string
     * before this runs.
     */
    @Synchronized
    fun setTrackingPartners(trackingPartners: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tracking_partners", trackingPartners)
        editor!!.commit()
    }

    @Synchronized
    fun getTrackingPartners(): String? {
        return prefs!!.getString("com.valraren.gamesdk.pref.tracking_partners", "")
    }

    @Synchronized
    fun setAdmobAppId(admobAppId: String?) {
        editor!!.putString("admobAppId", admobAppId)
        editor!!.commit()
    }

    /**
     * Kept apart from the key that apiKey and setApiKey use, so the two keys hold separate values.
     */
    @Synchronized
    fun setSbApiKey(sandboxApiKey: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.sb_apikey", sandboxApiKey)
        editor!!.commit()
    }

    companion object {
        //Singleton
        @JvmField
        @Volatile
        var instance: SessionManager? = null

        /**
         * Synchronized on the companion, so two threads making the first call cannot both build a
         * manager. The context is used only while instance is null, so later calls ignore whatever
         * context they pass. Both fields are assigned before instance is published, and the
         * volatile write lets a thread that reads instance directly see the finished object.
         */
        @Synchronized
        fun getInstance(context: Context?): SessionManager {
            if (instance == null) {
                val sessionManager = SessionManager()
                // The AES key comes from CryptoUtils.deriveDeviceKey (the package name salted with
                // the device serial). A null context throws here, on the first call only.
                sessionManager.prefs = EncryptedPreferences(context!!)
                // The editor comes from the same prefs object, so writes land in the store that
                // the getters read.
                sessionManager.editor = sessionManager.prefs!!.edit()
                instance = sessionManager
            }
            return instance!!
        }
    }
}
