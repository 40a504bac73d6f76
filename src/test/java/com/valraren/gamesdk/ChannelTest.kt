/*
 * Loads PoolProxyChannel with the framework's config keys and listeners, after registering a
 * player whose session is saved so login needs no screen. Listener and callback output is
 * collected as strings in `heard`. Tracking output is read from the AppsFlyerLib log tag, where
 * the log size taken before a step limits a check to what that step logged. Tests cover login
 * through the login-check URL, role data to tracking events and milestone flags, event-name
 * mapping, a pay request with no matching product, and avatar encoding. onCreate runs only once
 * the session is saved, and onDestroy runs after each test.
 */
package com.valraren.gamesdk

import android.content.Context
import android.net.Uri
import com.android.volley.Response
import com.brileren.internal.SessionParser
import com.sybevio.app.sdk.PoolProxyChannel
import com.sybevio.app.sdk.framework.PoolLoginInfo
import com.sybevio.app.sdk.framework.PoolLoginListener
import com.sybevio.app.sdk.framework.PoolPayInfo
import com.sybevio.app.sdk.framework.PoolPayListener
import com.sybevio.app.sdk.framework.PoolRoleInfo
import com.sybevio.app.sdk.framework.PoolSdkCallBackListener
import com.sybevio.app.sdk.framework.PoolSdkConfig
import com.valraren.gamesdk.models.SplaySession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** Job 22: PoolProxyChannel driven as the channel framework drives it, against the backend stand-in. */
class ChannelTest : SdkTest() {

    /**
     * Holds callback and listener output in the order it arrives, which the assertions compare as
     * whole lists.
     */
    private val heard = mutableListOf<String>()
    private lateinit var channel: PoolProxyChannel
    private lateinit var player: SplaySession

    /** The framework's settings and listeners, then onCreate; the player has a saved session, so login needs no screen. */
    @Before
    fun frameworkLoadsTheChannel() {
        withFacebookApp()
        // These keys are set before onCreate; logincheckurl points the login check at the test
        // server.
        PoolSdkConfig.configs["apiKey"] = "app-1"
        PoolSdkConfig.configs["sandboxApiKey"] = "device-1"
        PoolSdkConfig.configs["logincheckurl"] = server.baseUrl() + "/pool/login-check"
        channel = PoolProxyChannel.getInstance()
        channel.callBackListener = PoolSdkCallBackListener { code, msg -> heard += "callback $code $msg" }
        channel.loginListener = object : PoolLoginListener {
            override fun onLoginSuccess(info: PoolLoginInfo) { heard += "login ${info.openId} ${info.userName} ${info.custom}" }
            override fun onLoginFailed(msg: String?) { heard += "login failed $msg" }
        }
        var saved: SplaySession? = null
        sdk.networkHelper!!.registerAccount("player1", "secret1", "secret1",
            Response.Listener { saved = SessionParser.parseSession(it)!!; sdk.preferenceHelper!!.saveSession(saved!!) }, Response.ErrorListener { throw it })
        waitFor { saved != null }
        player = saved!!
        channel.onCreate(game)
    }

    @After
    fun unloadTheChannel() = channel.onDestroy(game)

    private fun login() {
        channel.login(game, "custom-1")
        // Two entries are expected, the init callback and the login result, as the first test
        // spells out.
        waitFor { heard.size == 2 }
    }

    /** AppsFlyer's events since [from] (its stand-in logs "logEvent <name> <values>"). */
    private fun events(from: Int) = ShadowLog.getLogsForTag("AppsFlyerLib").drop(from).map { it.msg }
        .filter { it.startsWith("logEvent ") }.map { it.split(" ")[1] }

    /**
     * The current entry count, taken before a step and passed to events() as its start.
     */
    private fun logged() = ShadowLog.getLogsForTag("AppsFlyerLib").size

    @Test
    fun loginGoesThroughTheLoginCheckToTheFrameworksListener() {
        login()
        assertEquals(listOf("callback 11 初始化成功", "login ${player.userId} player1 custom-1"), heard)
    }

    @Test
    fun roleDataMapsToRoleAndLevelTracking() {
        login()
        fun role(type: String, level: String?) = channel.submitRoleData(game, PoolRoleInfo().apply {
            callType = type; serverID = "s1"; roleID = "r1"; roleName = "Kiếm sĩ"; roleLevel = level
        })
        var from = logged()
        // Type "1" with no level logs only vtc_role_login and stores the server id, role id and
        // role name in preferences.
        role("1", null)
        assertEquals(listOf("vtc_role_login"), events(from))
        assertEquals("s1 r1 Kiếm sĩ", sdk.preferenceHelper!!.run { "${getServerId()} ${getRoleId()} ${getRoleName()}" })

        from = logged()
        role("2", "1")
        // Type "2" at level "1" logs the create-role and first-level events, and the last line
        // carries the player's user id as account_id.
        assertEquals(listOf("vtc_complete_create_role", "vtc_first_complete_level"), events(from))
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").last().msg.contains("account_id=${player.userId}"))

        // Level 30: the first-level milestone was sent already (type 2), level 29's goes once, 105's not yet.
        from = logged()
        role("3", "30")
        role("3", "31")
        assertEquals(listOf("vtc_complete_tutorial", "vtc_level_achieved", "af_level_achieved", "vtc_level_achieved", "af_level_achieved"), events(from))
        val flags = game.getSharedPreferences("vtcm_report_data_common", Context.MODE_PRIVATE).all
        // Map equality means these calls wrote no flag other than these two.
        assertEquals(mapOf("first1Level" to true, "level29" to true), flags)
    }

    @Test
    fun frameworkEventsMapToTheSdksEvents() {
        val from = logged()
        channel.trackEvent(game, "af_complete_load_server_list", null)
        channel.trackEvent(game, "create_role_page", null)
        channel.trackEvent(game, "af_spend_virtual_currency", mapOf("virtual_currency_value" to 288, "virtual_currency_item_name" to "Kim cương"))
        channel.trackEvent(game, "af_tutorial_start", null)
        // The four calls give these four names in this order, and the last logged line carries the
        // currency value 288 as af_price.
        assertEquals(listOf("vtc_complete_load_server_list", "vtc_complete_load_role", "vtc_spent_virtual_currency", "af_spent_credits"), events(from))
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").last().msg.contains("af_price=288"))

        // The first loading completion only, once per install.
        channel.trackEvent(game, "af_loading_completed", null)
        val afterFirst = logged()
        channel.trackEvent(game, "af_loading_completed", null)
        assertEquals(1, events(from).count { it == "af_update" })
        // The second af_loading_completed logs nothing at all, so the log size stays where it was
        // after the first.
        assertEquals(afterFirst, logged())
    }

    @Test
    fun payWithNoProductForTheAmountFailsToThePayListener() {
        PoolSdkConfig.configs["createorderurl"] = server.baseUrl() + "/pool/create-order"
        channel.sdkUserId = player.userId
        channel.payListenter = PoolPayListener { custom, msg -> heard += "pay failed $custom $msg" }
        heard.clear()
        // The amount 12345 matches no product, so the pay listener gets the order's custom value
        // with the server's failure message.
        channel.pay(game, PoolPayInfo().apply { amount = "12345"; productName = "20 Kim cương"; custom = "order-2" })
        waitFor { heard.isNotEmpty() }
        assertEquals(listOf("pay failed order-2 Không tìm thấy gói nạp cho số tiền 12345"), heard)
    }

    /** Decoded by the real image decoder, which finds no image in other bytes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAvatarThatIsNoImageEncodesToNothing() {
        val picked = Uri.parse("content://gallery/1")
        shadowOf(game.contentResolver).registerInputStream(picked, "not an image".byteInputStream())
        // The content resolver returns the registered text bytes; the native decoder under
        // GraphicsMode NATIVE finds no image, and the method returns an empty result instead of
        // throwing.
        assertEquals("", PoolProxyChannel.getBase64ImageString(picked, game, 200, 200))
    }
}
