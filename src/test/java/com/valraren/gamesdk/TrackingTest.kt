/*
 * Tests event tracking, the tracking setup, and play-time reporting. Each tracker's calls are read
 * from the lines it logs through ShadowLog, and the backend's events from server.tracked. restart
 * runs init again with extra manifest meta-data on cleared preferences and an empty log, and waits
 * for ThinkingData's enableAutoTrack as the sign that setup finished. viaOneSignalProxy routes
 * only onesignal.com through a local socket to record request lines. The play-time tests move
 * ProcessLifecycleOwner between STARTED and STOPPED and advance the main looper's clock. The
 * server then reports the minutes, sends and limit message it recorded for each user.
 */
package com.valraren.gamesdk

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.android.volley.Response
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
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/** Jobs 15 (tracking), 16 (tracking setup) and 17 (play time). Trackers are read from what their stand-ins log. */
class TrackingTest : SdkTest() {


    /**
     * Only the message text of each log line for the tag.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * The trailing space means "track vtc_x" does not also match lines for longer names such as
     * "track vtc_x_y".
     */
    private fun lines(tag: String, start: String) = logged(tag).filter { it.startsWith("$start ") }
    /** The one line [tag] logged for [start] holds [part]. */
    private fun has(tag: String, start: String, part: String) = lines(tag, start).single().contains(part)
    /**
     * The one event the backend recorded with this name. Its fields are compared as strings.
     */
    private fun tracked(name: String) = server.tracked.single { it["event_name"] == name }

    /** The game starts again with its Facebook app (for the Facebook logger) and [meta], on fresh preferences and an empty log. */
    private fun restart(vararg meta: Pair<String, Any>) {
        // Waits for the first init's setup to finish logging, so none of its lines arrive after
        // the log is cleared below.
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
        withFacebookApp()
        val data = shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo.metaData
        // Boolean values go in as booleans. Any other value is cast to String, so another type
        // would throw here.
        for ((key, value) in meta) if (value is Boolean) data.putBoolean(key, value) else data.putString(key, value as String)
        // Clearing the stored preferences and both cached singletons makes the next init behave
        // like a first run.
        PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit()
        EncryptedPreferences.sharedPrefs = null
        SessionManager.instance = null
        ShadowLog.clear()
        SplayGameSDK.init(game, "app-1", "device-1")
        // Returns only after the new init has logged enableAutoTrack, so the tests see its
        // complete setup.
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
    }

    /** Runs [block] with https to onesignal.com going through a local proxy, which keeps the first line of each request. */
    private fun viaOneSignalProxy(block: (List<String>) -> Unit) {
        // The accepting thread adds to this list while the test reads it, hence the synchronized
        // list.
        val got = java.util.Collections.synchronizedList(mutableListOf<String>())
        val proxy = ServerSocket(0)
        // Each accepted connection gives up only its first line and is then closed. IOExceptions
        // are ignored, including the one from accept when the socket is closed.
        thread(isDaemon = true) {
            while (!proxy.isClosed) try { proxy.accept().use { got += it.getInputStream().bufferedReader().readLine() } } catch (e: IOException) { }
        }
        val before = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Only onesignal.com goes through the proxy, and every other host connects directly,
            // which includes the local backend.
            override fun select(uri: URI) = listOf(if (uri.host == "onesignal.com") Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxy.localPort)) else Proxy.NO_PROXY)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        // The previous selector is restored and the socket closed even if block fails, so later
        // tests connect directly.
        try { block(got) } finally { ProxySelector.setDefault(before); proxy.close() }
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    // Job 15
    @Test
    fun trackingReachesTrackersEndpointAndOneSignal() {
        restart()
        sdk.trackRoleLogin("s1", "r1", "Hero")
        // trackRoleLogin also stores the role id in the preferences.
        assertEquals("r1", sdk.preferenceHelper!!.getRoleId())
        viaOneSignalProxy { proxied ->
            sdk.trackLevelAchieved(null)
            sdk.sendTotalMoneyPurchaseOfUser(500000)
            waitFor { proxied.size >= 2 }
            // Only the first recorded line is checked. It is a CONNECT to onesignal.com:443 for
            // the https request.
            assertEquals("CONNECT onesignal.com:443 HTTP/1.1", proxied[0])
        }
        sdk.trackSpentVirtualCurrency(50, null)
        sdk.testEventRetention(3)
        // Of the calls made here, only role login, level achieved and spent virtual currency reach
        // the backend, which gives three events.
        waitFor { server.tracked.size == 3 }
        assertEquals(listOf("s1", "r1", "Hero"), tracked("vtc_role_login").let { listOf(it["server_id"], it["role_id"], it["role_name"]) })
        // A null level is sent as "0", and the stored role id is attached.
        assertEquals(listOf("0", "r1"), tracked("vtc_level_achieved").let { listOf(it["role_level"], it["role_id"]) })
        // A null content is sent as "".
        assertEquals(listOf("50", ""), tracked("vtc_spent_virtual_currency").let { listOf(it["price"], it["content"]) })
        assertTrue(has("AppsFlyerLib", "logEvent vtc_role_login", "role_name=Hero"))
        // AppsFlyer gets exactly one af_level_achieved line, with the level 0.
        assertEquals(listOf("logEvent af_level_achieved {af_level=0}"), lines("AppsFlyerLib", "logEvent af_level_achieved"))
        assertTrue(has("TDAnalytics", "track vtc_level_achieved", "\"role_level\":0"))
        assertTrue(has("FirebaseAnalytics", "logEvent vtc_retention_day_3", "event_value=3"))
    }

    @Test
    fun onceOnlyEventsAndTrackEventNames() {
        restart()
        ShadowLog.clear()
        // Every call is made twice, to show which events are sent once only.
        repeat(2) {
            sdk.trackEvent(game, "vtc_complete_load_role")
            sdk.trackEvent(game, "vtc_complete_load_sdk")
            sdk.trackFirstCompleteLevel(game, "u1", true)
            sdk.trackCompleteTutorial(game, "u1", true)
            sdk.trackCompleteOverTutorial(game, "u1", false)
        }
        sdk.sentEventToServer(game, "vtc_complete_extract_obb")
        waitFor { server.tracked.size >= 2 }
        // Sorted because the two requests may be recorded in either order. The load_sdk event does
        // not reach the backend.
        assertEquals(listOf("vtc_complete_extract_obb", "vtc_complete_load_role"), server.tracked.map { it["event_name"] }.sortedBy { it })
        // ThinkingData logs load_role before extract_obb, in call order, and nothing else.
        assertEquals(listOf("vtc_complete_load_role", "vtc_complete_extract_obb"), lines("TDAnalytics", "track").map { it.split(" ")[1] })
        for (name in listOf("vtc_complete_load_role", "vtc_first_complete_level", "vtc_complete_tutorial", "vtc_complete_over_tutorial")) {
            // Each once-only event is logged to AppsFlyer one time across both rounds.
            assertEquals(name, 1, lines("AppsFlyerLib", "logEvent $name").size)
        }
        // vtc_complete_load_sdk is never logged to AppsFlyer.
        assertTrue(lines("AppsFlyerLib", "logEvent vtc_complete_load_sdk").isEmpty())
    }

    @Test
    fun gtmBranches() {
        restart()
        // Outside GTM: the custom event with its params and the (unset, empty) role keys; no ping, no screen.
        sdk.sentEventToServerCustom("vtc_custom", hashMapOf("gold" to 5))
        sdk.ping_info("1.1.1.1", "2.2.2.2", 500, "x")
        sdk.sendEventScreen("shop")
        waitFor { server.tracked.isNotEmpty() }
        // Role keys that were never set are sent as "".
        assertEquals("", tracked("vtc_custom")["role_id"])
        assertTrue(has("FirebaseAnalytics", "logEvent vtc_custom", "gold=5") && has("AppsFlyerLib", "logEvent vtc_custom", "role_id="))
        assertEquals(1, lines("TDAnalytics", "track vtc_custom").size)
        // Outside GTM mode, ping_info and sendEventScreen log nothing to Firebase.
        assertTrue(lines("FirebaseAnalytics", "logEvent vtc_ping").isEmpty() && lines("FirebaseAnalytics", "logEvent vtc_event_screen").isEmpty())

        // GTM: one Firebase event built for GTM each, nothing to the endpoint or ThinkingData; pings from 100 ms.
        sdk.preferenceHelper!!.useGTM = true
        ShadowLog.clear()
        sdk.trackRoleLogin("s1", "r1", "Hero")
        // 99 ms logs nothing and 100 ms logs a ping, so exactly one vtc_ping line appears.
        sdk.ping_info("1.1.1.1", "2.2.2.2", 99, "x")
        sdk.ping_info("1.1.1.1", "2.2.2.2", 100, "x")
        sdk.sendEventScreen("shop")
        val firebase = logged("FirebaseAnalytics")
        // Exactly three Firebase lines, in call order. Each one's second word is its event name.
        assertEquals(listOf("vtc_role_login", "vtc_ping", "vtc_event_screen"), firebase.map { it.split(" ")[1] })
        assertTrue(firebase[0].contains("event_name=vtc_role_login") && firebase[0].contains("role_id=r1"))
        // The ping's value joins both IPs, the time and the data into one string.
        assertTrue(firebase[1].contains("event_value=sourceIP:1.1.1.1-destinationIP:2.2.2.2-time:100-data:x"))
        assertTrue(firebase[2].contains("event_value=shop") && logged("TDAnalytics").isEmpty())
        sdk.preferenceHelper!!.useGTM = false
        sdk.sentEventToServer(game, "vtc_complete_create_role")
        waitFor { server.tracked.size >= 2 }
        // Only vtc_custom and vtc_complete_create_role reached the backend, so nothing sent while
        // GTM was on went there.
        assertEquals(listOf("vtc_custom", "vtc_complete_create_role"), server.tracked.map { it["event_name"] })
    }

    // Job 16
    @Test
    fun trackingSetupFromManifestAndServer() {
        // The AdMob id, the useGTM flag and the AppsFlyer key come from manifest meta-data.
        restart("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-1~2", "useGTM" to true, "com.valraren.gamesdk.APPSFLYER_DEV_KEY" to "af-key")
        val prefs = sdk.preferenceHelper!!
        // The Facebook id is the one withFacebookApp put in the manifest.
        assertEquals(listOf("1234567890", "ca-app-pub-1~2"), listOf(prefs.facebookApplicationId, prefs.prefs!!.getString("admobAppId", null)))
        assertTrue(prefs.useGTM)
        // AppsFlyer is initialised with the manifest key and then started.
        assertTrue(logged("AppsFlyerLib").containsAll(listOf("init devKey=af-key", "start")))
        val url = "${server.baseUrl()}/tracking/thinking"
        // The ThinkingData app id and the URL under the backend come from the server's
        // configuration. Comparing whole lists requires exactly these four lines, in this order,
        // first open included.
        assertEquals(listOf("init appId=td-app-1 serverUrl=$url", "init TDConfig{appId=td-app-1, serverUrl=$url}",
            "track vtc_complete_first_open {}", "enableAutoTrack 35"), logged("TDAnalytics"))
        // The server's tracking data is stored as JSON under KEY_TRACKING_DATA.
        assertEquals("td-app-1", JSONObject(PrefsHelper.getString(game, "KEY_TRACKING_DATA", null)!!).getString("appId"))
    }

    @Test
    fun firstOpenOnceAndAutoTrackMask() {
        restart()
        ShadowLog.clear()
        sdk.trackingInfo()
        waitFor { logged("TDAnalytics").any { it.startsWith("enableAutoTrack") } }
        // A second trackingInfo logs no track line, so the first-open event is sent once.
        assertTrue(lines("TDAnalytics", "track").isEmpty())
        ShadowLog.clear()
        // Of the three calls, the test expects a single enableAutoTrack line. The calls with only
        // "other" or with text that is not JSON log none.
        sdk.initThinkingData("a", "u", """{"autoTrack":["ta_app_view","ta_app_click","ta_app_crash","other"]}""")
        sdk.initThinkingData("a", "u", """{"autoTrack":["other"]}""")
        sdk.initThinkingData("a", "u", "not json")
        assertEquals(listOf("enableAutoTrack 28"), lines("TDAnalytics", "enableAutoTrack"))
    }

    @Test
    fun referrerAdvertIdAndConversionData() {
        restart("com.valraren.gamesdk.APPSFLYER_DEV_KEY" to "af-key")
        var ended = false
        // A client that is already ready and answers with a fixed referrer. endConnection records
        // that the listener closed it.
        val client = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(l: InstallReferrerStateListener) {}
            override fun endConnection() { ended = true }
            override fun getInstallReferrer() = ReferrerDetails(Bundle().apply {
                putString("install_referrer", "utm_source=ads")
            })
        }
        // Ref.ObjectRef is the holder Kotlin uses for a captured var, and it carries the client to
        // the listener.
        InstallReferrerListener(Ref.ObjectRef<InstallReferrerClient?>().apply { element = client })
            .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        // The referrer is logged to AppsFlyer as install_from_GG, and the connection is ended
        // afterwards.
        assertTrue(has("AppsFlyerLib", "logEvent install_from_GG", "referrerUrl=utm_source=ads") && ended)

        AdvertIdTask.onInstallationIdComplete(Tasks.forResult("fid-1"))
        AdvertIdTask.onTokenComplete(game, Tasks.forResult("push-token"))
        // The results of both tasks are stored: the installation id as instanceId and the token as
        // tokenFirebase.
        assertEquals(listOf("fid-1", "push-token"), listOf(sdk.preferenceHelper!!.instanceId, sdk.preferenceHelper!!.tokenFirebase))
        AdvertIdTask.onInstallationIdComplete(Tasks.forException(Exception("offline")))
        // A failed installation-id task stores "", which replaces "fid-1".
        assertEquals("", sdk.preferenceHelper!!.instanceId)

        AppsFlyerLogListener().onConversionDataSuccess(mapOf("media_source" to "ads"))
        // Each conversion-data entry is logged under the SDK's tag as key = value.
        assertTrue(logged(SplayGameSDK.TAG).contains("onInstallConversionDataLoaded: media_source = ads"))
    }

    // Job 17
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /** [username] signs up and the game's showLoginForm logs in, which starts the play-time count; the app is in the background. */
    private fun logIn(username: String) {
        var saved = false
        // The session from the registration answer is saved, so that showLoginForm logs in with
        // it.
        sdk.networkHelper!!.registerAccount(username, "secret1", "secret1", Response.Listener {
            sdk.preferenceHelper!!.saveSession(SessionParser.parseSession(it)!!); saved = true
        }, Response.ErrorListener { throw it })
        waitFor { saved }
        // AnalyticsHolder's last event time and its enabled flag are reset before the login.
        AnalyticsHolder.setLastEventTime(0)
        AnalyticsHolder.setEnabled(false)
        // The process is stopped before the login, so the play-time count starts in the
        // background. Each test then moves it to the foreground itself.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        sdk.showLoginForm()
        waitFor { received.isNotEmpty() }
        // Advances the clock 2 s past the login before the test moves the process to the
        // foreground.
        idle(Duration.ofSeconds(2))
    }

    @Test
    fun playTimeEveryFiveMinutesAndRestInBackground() {
        logIn("player1")
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(ActivityTracker.appLifecycleObserver.isForeground)
        // After five minutes in the foreground, the server records 5 minutes for the player.
        idle(Duration.ofMinutes(5))
        waitFor { server.playMinutes("player1") == 5 }
        idle(Duration.ofSeconds(150))
        // 150 s more, then the background: the two whole minutes are sent on stop, which makes 7.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertFalse(ActivityTracker.appLifecycleObserver.isForeground)
        waitFor { server.playMinutes("player1") == 7 }
        idle(Duration.ofSeconds(2))
        // Back after 2 s, another five minutes brings the total to 12. The server counts five
        // successful sends in all.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle(Duration.ofMinutes(5))
        waitFor { server.playMinutes("player1") == 12 }
        assertEquals(5, server.answered.count { it == "playtime/send 200" })

        // A logout that the server confirms stops the count.
        sdk.logout(false)
        // A confirmed logout stops the count. Six more minutes of clock, plus a short real-time
        // sleep for any request in flight, still leave five sends.
        waitFor { received.contains("logout.success") }
        idle(Duration.ofMinutes(6))
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, server.answered.count { it.startsWith("playtime/send") })
    }

    @Test
    fun playTimeRulesAndDialogs() {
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
        // Only two successful sends happen in this sequence, and both carry 0 minutes. The sleep
        // gives time for a third send to arrive before the count is checked.
        waitFor { server.answered.count { it == "playtime/send 200" } == 2 }
        Thread.sleep(200)
        assertEquals(2, server.answered.count { it.startsWith("playtime/send") })
        assertEquals(0, server.playMinutes("player2"))

        // Past the server's limit: its message, once, whose button logs out.
        idle(Duration.ofMinutes(185))
        waitFor { dialog()?.isShowing == true }
        assertTrue(shadowOf(dialog()).message.toString().matches(Regex("Bạn đã chơi 18[05] phút, hết thời gian chơi cho phép")))
        // The dialog's positive button logs the player out.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { received.contains("logout.success") }

        // Calling it directly shows the play-time-ended dialog with the register-error title.
        sdk.checkShowDialogTimePlayGameEnd()
        assertEquals(listOf(game.getString(R.string.title_register_err), game.getString(R.string.message_error_play_game_end)),
            listOf(shadowOf(dialog()).title.toString(), shadowOf(dialog()).message.toString()))

        // DialogTimeoutTimer counts down on the guest dialog's button and presses it after 5 s.
        val pressed = mutableListOf<Int>()
        // The handler records the id of each view it is given, so a press by the timer can be told
        // apart from nothing happening.
        DialogHelper.showGuestAccountDialog(game, ViewClickHandler { pressed += it.id })
        val guest = dialog()!!.findViewById<Button>(R.id.btn_guest_login)
        idle(Duration.ofMillis(1500))
        // After 1.5 s, the button shows the countdown text with 3 or 4 left, depending on where
        // the tick falls.
        assertTrue(guest.text.toString() in listOf("3", "4").map { game.getString(R.string.lbl_title_dialog_out_timer, it) })
        idle(Duration.ofSeconds(4))
        // After 4 s more, the timer has pressed the guest button exactly once and dismissed the
        // dialog.
        assertEquals(listOf(R.id.btn_guest_login), pressed)
        assertFalse(dialog()!!.isShowing)
    }
}
