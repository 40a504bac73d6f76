package com.valraren.gamesdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.brileren.internal.ActivityTracker
import com.brileren.internal.AdvertIdTask
import com.brileren.internal.AnalyticsHolder
import com.brileren.internal.AppsFlyerLogListener
import com.brileren.internal.DialogHelper
import com.brileren.internal.EncryptedPreferences
import com.brileren.internal.InstallReferrerListener
import com.brileren.internal.PrefsHelper
import com.brileren.internal.SessionManager
import com.brileren.internal.SessionParser
import com.brileren.internal.ViewClickHandler
import com.android.volley.Response
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.Tasks
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.Collections
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/** Jobs 15 (tracking), 16 (tracking setup) and 17 (play time). */
class TrackingTest : SdkTest() {

    /** A host app's merged manifest carries play-services' version, which Google sign-out (in logout) checks. */
    @Before
    fun playServicesVersionInTheManifest() {
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo.metaData
            .putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
    }

    /** What a tracker stand-in logged (AppsFlyerLib, FirebaseAnalytics, TDAnalytics). */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun lines(tag: String, start: String) = logged(tag).filter { it.startsWith("$start ") }

    /**
     * The game starts again with the host's Facebook app id (the Facebook logger needs it) and
     * [meta], on fresh encrypted preferences and an empty log, until ThinkingData is set up.
     */
    private fun restart(vararg meta: Pair<String, Any>) {
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
        withFacebookApp()
        val data = shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo.metaData
        for ((key, value) in meta) if (value is Boolean) data.putBoolean(key, value) else data.putString(key, value as String)
        PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit()
        EncryptedPreferences.sharedPrefs = null
        SessionManager.instance = null
        ShadowLog.clear()
        sdk.configuration = null
        SplayGameSDK.init(game, "app-1", "device-1")
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
    }

    /** Runs [block] with https to onesignal.com going through a local proxy, which keeps the lines it is sent. */
    private fun viaOneSignalProxy(block: (List<String>) -> Unit) {
        val got = Collections.synchronizedList(mutableListOf<String>())
        val proxy = ServerSocket(0)
        thread(isDaemon = true) {
            while (!proxy.isClosed) try { proxy.accept().use { got += it.getInputStream().bufferedReader().readLine() } } catch (e: IOException) { }
        }
        val before = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == "onesignal.com") Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxy.localPort)) else Proxy.NO_PROXY)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        try { block(got) } finally { ProxySelector.setDefault(before); proxy.close() }
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    // Job 15
    @Test
    fun trackingGoesToEachTrackerTheEndpointThinkingDataAndOneSignal() {
        restart()
        sdk.trackRoleLogin("s1", "r1", "Hero")
        assertEquals("r1", sdk.preferenceHelper!!.getRoleId())
        viaOneSignalProxy { proxied ->
            sdk.trackLevelAchieved(null)
            waitFor { server.tracked.size == 2 && proxied.isNotEmpty() }
            assertEquals("CONNECT onesignal.com:443 HTTP/1.1", proxied[0])
        }
        val role = server.tracked.single { it["event_name"] == "vtc_role_login" }
        val level = server.tracked.single { it["event_name"] == "vtc_level_achieved" }
        assertEquals(listOf("s1", "r1", "Hero"), listOf(role["server_id"], role["role_id"], role["role_name"]))
        assertEquals(listOf("0", "r1"), listOf(level["role_level"], level["role_id"]))
        assertTrue(lines("AppsFlyerLib", "logEvent vtc_role_login").single().contains("role_name=Hero"))
        assertEquals(listOf("logEvent af_level_achieved {af_level=0}"), lines("AppsFlyerLib", "logEvent af_level_achieved"))
        assertTrue(lines("FirebaseAnalytics", "logEvent level_up").single().contains("level=0"))
        assertTrue(lines("TDAnalytics", "track vtc_level_achieved").single().contains("\"role_level\":0"))
    }

    @Test
    fun spendingRetentionAndTheTotalPurchaseTags() {
        restart()
        viaOneSignalProxy { proxied ->
            sdk.sendTotalMoneyPurchaseOfUser(500000)
            waitFor { proxied.isNotEmpty() }
        }
        sdk.trackSpentVirtualCurrency(50, null)
        sdk.testEventRetention(3)
        waitFor { server.tracked.isNotEmpty() }
        val spent = server.tracked.single()
        assertEquals(listOf("vtc_spent_virtual_currency", "50", ""), listOf(spent["event_name"], spent["price"], spent["content"]))
        assertTrue(lines("AppsFlyerLib", "logEvent af_spent_credits").single().contains("af_price=50"))
        assertEquals(listOf("logEvent vtc_retention_day_3 null"), lines("AppsFlyerLib", "logEvent vtc_retention_day_3"))
        assertTrue(lines("FirebaseAnalytics", "logEvent vtc_retention_day_3").single().contains("event_value=3"))
    }

    @Test
    fun eventsGoOutOncePerNameTrackEventTakesItsFiveNamesAndTheProgressTrackersFireOnce() {
        restart()
        ShadowLog.clear()
        repeat(2) {
            sdk.trackEvent(game, "vtc_complete_load_role")
            sdk.trackEvent(game, "vtc_complete_load_sdk")
            sdk.trackFirstCompleteLevel(game, "u1", true)
            sdk.trackCompleteTutorial(game, "u1", true)
            sdk.trackCompleteOverTutorial(game, "u1", false)
        }
        sdk.sentEventToServer(game, "vtc_complete_extract_obb")
        waitFor { server.tracked.size >= 2 }
        assertEquals(listOf("vtc_complete_extract_obb", "vtc_complete_load_role"), server.tracked.map { it["event_name"] }.sortedBy { it })
        assertEquals(1, lines("AppsFlyerLib", "logEvent vtc_complete_load_role").size)
        assertTrue(lines("AppsFlyerLib", "logEvent vtc_complete_load_sdk").isEmpty())
        assertEquals(listOf("vtc_complete_load_role", "vtc_complete_extract_obb"), lines("TDAnalytics", "track").map { it.split(" ")[1] })
        for (name in listOf("vtc_first_complete_level", "vtc_complete_tutorial", "vtc_complete_over_tutorial")) {
            assertEquals(name, 1, lines("AppsFlyerLib", "logEvent $name").size)
        }
    }

    @Test
    fun gtmModeSendsOnlyTheGtmFirebaseEventAndAloneSendsPingsAndScreens() {
        restart()
        // Outside GTM: the custom event with its params and the (unset, empty) role keys; no ping, no screen.
        sdk.sentEventToServerCustom("vtc_custom", hashMapOf("gold" to 5))
        sdk.ping_info("1.1.1.1", "2.2.2.2", 500, "x")
        sdk.sendEventScreen("shop")
        waitFor { server.tracked.isNotEmpty() }
        assertEquals(listOf("vtc_custom", ""), server.tracked.single().let { listOf(it["event_name"], it["role_id"]) })
        assertTrue(lines("FirebaseAnalytics", "logEvent vtc_custom").single().contains("gold=5"))
        assertTrue(lines("AppsFlyerLib", "logEvent vtc_custom").single().contains("role_id="))
        assertEquals(1, lines("TDAnalytics", "track vtc_custom").size)
        assertTrue(lines("FirebaseAnalytics", "logEvent vtc_ping").isEmpty() && lines("FirebaseAnalytics", "logEvent vtc_event_screen").isEmpty())

        // GTM: one Firebase event built for GTM each, nothing to the endpoint or ThinkingData; pings from 100 ms.
        sdk.preferenceHelper!!.useGTM = true
        ShadowLog.clear()
        sdk.trackRoleLogin("s1", "r1", "Hero")
        sdk.ping_info("1.1.1.1", "2.2.2.2", 99, "x")
        sdk.ping_info("1.1.1.1", "2.2.2.2", 100, "x")
        sdk.sendEventScreen("shop")
        val firebase = logged("FirebaseAnalytics")
        assertEquals(listOf("vtc_role_login", "vtc_ping", "vtc_event_screen"), firebase.map { it.split(" ")[1] })
        assertTrue(firebase[0].contains("event_name=vtc_role_login") && firebase[0].contains("role_id=r1"))
        assertTrue(firebase[1].contains("event_value=sourceIP:1.1.1.1-destinationIP:2.2.2.2-time:100-data:x"))
        assertTrue(firebase[2].contains("event_value=shop"))
        assertTrue(logged("TDAnalytics").isEmpty())
        sdk.preferenceHelper!!.useGTM = false
        sdk.sentEventToServer(game, "vtc_complete_create_role")
        waitFor { server.tracked.size >= 2 }
        assertEquals(listOf("vtc_custom", "vtc_complete_create_role"), server.tracked.map { it["event_name"] })
    }

    // Job 16
    @Test
    fun trackingSetupReadsTheManifestAndTheServersTrackingData() {
        restart("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-1~2", "useGTM" to true,
            "com.valraren.gamesdk.APPSFLYER_DEV_KEY" to "af-key")
        val prefs = sdk.preferenceHelper!!
        assertEquals("1234567890", prefs.facebookApplicationId)
        assertEquals("ca-app-pub-1~2", prefs.prefs!!.getString("admobAppId", null))
        assertTrue(prefs.useGTM)
        assertTrue(logged("AppsFlyerLib").containsAll(listOf("init devKey=af-key", "start")))
        assertEquals(listOf("init appId=td-app-1 serverUrl=${server.baseUrl()}/tracking/thinking",
            "init TDConfig{appId=td-app-1, serverUrl=${server.baseUrl()}/tracking/thinking}",
            "track vtc_complete_first_open {}", "enableAutoTrack 35"), logged("TDAnalytics"))
        val stored = JSONObject(PrefsHelper.getString(game, "KEY_TRACKING_DATA", null)!!)
        assertEquals("td-app-1", stored.getString("appId"))
    }

    @Test
    fun firstOpenGoesOnceAndAutoTrackEnablesTheListedTypes() {
        restart()
        ShadowLog.clear()
        sdk.trackingInfo()
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
        assertTrue(lines("TDAnalytics", "track").isEmpty())
        ShadowLog.clear()
        sdk.initThinkingData("a", "u", """{"autoTrack":["ta_app_view","ta_app_click","ta_app_crash","other"]}""")
        sdk.initThinkingData("a", "u", """{"autoTrack":["other"]}""")
        sdk.initThinkingData("a", "u", "not json")
        assertEquals(listOf("enableAutoTrack 28"), lines("TDAnalytics", "enableAutoTrack"))
    }

    @Test
    fun installReferrerAdvertisingIdAndConversionDataAreHandedOn() {
        restart("com.valraren.gamesdk.APPSFLYER_DEV_KEY" to "af-key")
        val client = object : InstallReferrerClient() {
            var ended = false
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) {}
            override fun endConnection() { ended = true }
            override fun getInstallReferrer() = ReferrerDetails(Bundle().apply {
                putString("install_referrer", "utm_source=ads")
                putLong("referrer_click_timestamp_seconds", 11)
                putLong("install_begin_timestamp_seconds", 22)
            })
        }
        InstallReferrerListener(Ref.ObjectRef<InstallReferrerClient?>().apply { element = client })
            .onInstallReferrerSetupFinished(InstallReferrerResponse.OK)
        val referrer = lines("AppsFlyerLib", "logEvent install_from_GG").single()
        assertTrue(referrer.contains("referrerUrl=utm_source=ads") && referrer.contains("appInstallTime=22") && client.ended)

        AdvertIdTask.onInstallationIdComplete(Tasks.forResult("fid-1"))
        AdvertIdTask.onTokenComplete(game, Tasks.forResult("push-token"))
        assertEquals(listOf("fid-1", "push-token"), listOf(sdk.preferenceHelper!!.instanceId, sdk.preferenceHelper!!.tokenFirebase))
        AdvertIdTask.onInstallationIdComplete(Tasks.forException(Exception("offline")))
        assertEquals("", sdk.preferenceHelper!!.instanceId)

        AppsFlyerLogListener().onConversionDataSuccess(mapOf("media_source" to "ads"))
        assertTrue(logged(SplayGameSDK.TAG).contains("onInstallConversionDataLoaded: media_source = ads"))
    }

    // Job 17
    private fun logIn(username: String) {
        var saved = false
        sdk.networkHelper!!.registerAccount(username, "secret1", "secret1", Response.Listener {
            sdk.preferenceHelper!!.saveSession(SessionParser.parseSession(it)!!); saved = true
        }, Response.ErrorListener { throw it })
        waitFor { saved }
        AnalyticsHolder.setLastEventTime(0)
        AnalyticsHolder.setEnabled(false)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        sdk.showLoginForm()
        waitFor { received.isNotEmpty() }
        idle(Duration.ofSeconds(2))
    }

    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Test
    fun playTimeIsSentEveryFiveMinutesAndTheRestWhenTheGameGoesToTheBackground() {
        logIn("player1")
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(ActivityTracker.appLifecycleObserver.isForeground)
        idle(Duration.ofMinutes(5))
        waitFor { server.playMinutes("player1") == 5 }
        idle(Duration.ofSeconds(150))
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertFalse(ActivityTracker.appLifecycleObserver.isForeground)
        waitFor { server.playMinutes("player1") == 7 }
        idle(Duration.ofSeconds(2))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle(Duration.ofMinutes(5))
        waitFor { server.playMinutes("player1") == 12 }
        assertEquals(5, server.answered.count { it == "playtime/send 200" })
    }

    @Test
    fun playTimeRulesAndItsDialogs() {
        logIn("player2")
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // No whole minute yet in the background: nothing sent; back within 1 s: ignored, the count stays off.
        idle(Duration.ofSeconds(30))
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle(Duration.ofMinutes(5))
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle(Duration.ofSeconds(2))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        waitFor { server.answered.count { it == "playtime/send 200" } == 2 }
        Thread.sleep(200)
        assertEquals(2, server.answered.count { it.startsWith("playtime/send") })
        assertEquals(0, server.playMinutes("player2"))

        // Past the server's limit: its message, once, whose button logs out.
        idle(Duration.ofMinutes(185))
        waitFor { dialog()?.isShowing == true }
        assertTrue(shadowOf(dialog()).message.toString().matches(Regex("Bạn đã chơi 18[05] phút, hết thời gian chơi cho phép")))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { received.contains("logout.success") }

        sdk.checkShowDialogTimePlayGameEnd()
        assertEquals(listOf(game.getString(R.string.title_register_err), game.getString(R.string.message_error_play_game_end)),
            listOf(shadowOf(dialog()).title.toString(), shadowOf(dialog()).message.toString()))

        // The guest dialog's timer counts down on its button and presses it after 5 s.
        val pressed = mutableListOf<Int>()
        DialogHelper.showGuestAccountDialog(game, ViewClickHandler { pressed += it.id })
        val guest = dialog()!!.findViewById<Button>(R.id.btn_guest_login)
        idle(Duration.ofMillis(1500))
        assertTrue(guest.text.toString() in listOf("3", "4").map { game.getString(R.string.lbl_title_dialog_out_timer, it) })
        idle(Duration.ofSeconds(4))
        assertEquals(listOf(R.id.btn_guest_login), pressed)
        assertFalse(dialog()!!.isShowing)
    }
}
