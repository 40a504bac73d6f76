package com.valraren.gamesdk.example

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.facebook.FacebookSdk
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.sybevio.app.sdk.PoolProxyChannel
import com.sybevio.app.sdk.framework.PoolLoginInfo
import com.sybevio.app.sdk.framework.PoolLoginListener
import com.sybevio.app.sdk.framework.PoolLogoutListener
import com.sybevio.app.sdk.framework.PoolPayInfo
import com.sybevio.app.sdk.framework.PoolPayListener
import com.sybevio.app.sdk.framework.PoolRoleInfo
import com.sybevio.app.sdk.framework.PoolSdkCallBackListener
import com.sybevio.app.sdk.framework.PoolSdkConfig
import com.valraren.backend.BackendServer
import com.valraren.gamesdk.AuthenActivity
import com.valraren.splay.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The channel framework's part: it hands PoolProxyChannel.getInstance() the game's activity and
 * calls onCreate, login, pay, submitRoleData, trackEvent and logout, against the backend stand-in,
 * under Robolectric. Prints what the framework's listeners received (and what the SDK's trackers
 * were given). Run by the README's "Channel example" command.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelExample {
    private val server = BackendServer.start(0)

    @After
    fun stopServer() = server.stop()

    @Test
    fun frameworkDrivesTheChannel() {
        // The host app's manifest: the SDK's server, the game's Facebook app (Facebook's own background
        // work is dropped: no servers here) and, merged from play-services, its version.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = Bundle().apply {
            putString("com.valraren.gamesdk.API_URL", server.baseUrl())
            putString("com.facebook.sdk.ApplicationId", "1234567890")
            putString("com.facebook.sdk.ClientToken", "client-token")
            putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        FacebookSdk.setExecutor { }
        // The framework's settings for this channel.
        PoolSdkConfig.configs["apiKey"] = "sample-app"
        PoolSdkConfig.configs["sandboxApiKey"] = "sample-device"
        PoolSdkConfig.configs["logincheckurl"] = server.baseUrl() + "/pool/login-check"
        PoolSdkConfig.configs["createorderurl"] = server.baseUrl() + "/pool/create-order"
        registerPlayer1(server)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val channel = PoolProxyChannel.getInstance()
        var loggedIn: PoolLoginInfo? = null
        var loggedOut = false
        channel.callBackListener = PoolSdkCallBackListener { code, msg -> say("callBackListener.poolSdkCallBack($code, $msg)") }
        channel.loginListener = object : PoolLoginListener {
            override fun onLoginSuccess(info: PoolLoginInfo) {
                say("loginListener.onLoginSuccess: openId ${info.openId}, userName ${info.userName}, custom ${info.custom}, token ${info.token}")
                loggedIn = info
            }
            override fun onLoginFailed(msg: String?) = say("loginListener.onLoginFailed: $msg")
        }
        channel.logoutListener = PoolLogoutListener { say("logoutListener.onLogoutSuccess"); loggedOut = true }
        channel.payListenter = PoolPayListener { custom, msg -> say("payListenter.onPayFailed: $custom $msg") }

        say("onCreate")
        channel.onCreate(activity)
        say("login(custom \"server-1\")")
        channel.login(activity, "server-1")
        // No saved session: the SDK shows its login screen, where the player logs in.
        val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(AuthenActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        screen.findViewById<EditText>(R.id.edt_username).setText("player1")
        screen.findViewById<EditText>(R.id.edt_password).setText("secret1")
        say("the player types player1 / secret1 on ${started.intent.component!!.shortClassName} and taps log in")
        screen.findViewById<android.view.View>(R.id.btn_login).performClick()
        tapUpdateAccount(::say)
        waitFor { loggedIn }
        channel.sdkUserId = loggedIn!!.openId

        // The framework's pay: the order is created on the stand-in, then the SDK's payment screen opens
        // (Play Billing answers unpaid here). The device has been up longer than the SDK's 3 s debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        say("pay(20000, \"20 Kim cương\", custom \"order-1\")")
        channel.pay(activity, PoolPayInfo().apply { amount = "20000"; productName = "20 Kim cương"; custom = "order-1" })
        val payment = waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.hasExtra("order_id") } }
        say("the SDK opened ${payment.component!!.shortClassName} (${payment.getStringExtra("fragment_name")}) for product "
                + "${payment.getStringExtra("product_id")}, order ${payment.getStringExtra("order_id")}")

        val tracked = ShadowLog.getLogsForTag("AppsFlyerLib").size
        say("submitRoleData(role login, then level 30) and trackEvent(af_complete_load_server_list, af_spend_virtual_currency 288)")
        channel.submitRoleData(activity, PoolRoleInfo().apply { callType = "1"; serverID = "s1"; roleID = "r1"; roleName = "Kiếm sĩ" })
        channel.submitRoleData(activity, PoolRoleInfo().apply { callType = "3"; serverID = "s1"; roleID = "r1"; roleName = "Kiếm sĩ"; roleLevel = "30" })
        channel.trackEvent(activity, "af_complete_load_server_list", null)
        channel.trackEvent(activity, "af_spend_virtual_currency", mapOf("virtual_currency_value" to 288, "virtual_currency_item_name" to "Kim cương"))
        ShadowLog.getLogsForTag("AppsFlyerLib").drop(tracked).forEach { say("  AppsFlyer got: ${it.msg}") }

        say("logout")
        channel.logout(activity)
        waitFor { loggedOut.takeIf { it } }
        channel.onDestroy(activity)
    }

    private fun say(line: String) = println("[framework] $line")
}
