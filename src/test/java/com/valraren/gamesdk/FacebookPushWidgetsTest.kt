/*
 * Tests the SDK's Facebook invite and share flows, rating, image upload, push notifications with
 * their security-alert dialog, the floating button's edge snap and the sign-up form's action icon.
 * The Facebook tests play the part of FacebookActivity: they take the intent the SDK started for a
 * result and hand back a result built with Facebook's own LoginClient and NativeProtocol types.
 * Listener callbacks are collected in got as strings, and their order is asserted. The push test
 * runs the messaging service directly and reads the notifications it posts through Robolectric's
 * NotificationManager shadow.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.view.WindowManager
import com.android.volley.Response
import com.brileren.internal.RegisterActionListener
import com.brileren.internal.RegisterSuccessFragment
import com.brileren.internal.SessionParser
import com.brileren.internal.UsernameRegisterFragment
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginClient
import com.google.firebase.messaging.RemoteMessage
import com.valraren.gamesdk.callback.OnInviteFacebookListener
import com.valraren.gamesdk.callback.OnPostFacebookListener
import com.valraren.gamesdk.callback.OnUploadImageListener
import com.valraren.gamesdk.callback.OnrateappListener
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.utils.MyNewFirebaseManager
import com.valraren.gamesdk.widgets.ActionTextInputEditText
import com.valraren.gamesdk.widgets.FloatButton
import com.valraren.splay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 19 (Facebook), 20 (rateApp, uploadImage), 21 (push) and 23 (widgets). */
class FacebookPushWidgetsTest : SdkTest() {

    /**
     * Each listener appends one string per callback, so both the order and the number of callbacks
     * can be checked.
     */
    private val got = mutableListOf<String>()

    /**
     * This is the dialog most recently shown. The tests that need a clean slate reset the shadow
     * first, so null means the call they made showed nothing.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    private fun loggedIn(): SplaySession {
        var saved: SplaySession? = null
        // Registers an account on the test server and saves the session it returns. The error
        // listener rethrows, so a failed request does not leave the test waiting silently.
        sdk.networkHelper!!.registerAccount("player1", "secret1", "secret1",
            Response.Listener { saved = SessionParser.parseSession(it)!!; sdk.preferenceHelper!!.saveSession(saved!!) }, Response.ErrorListener { throw it })
        waitFor { saved != null }
        return saved!!
    }

    /** No Facebook servers: the test hands back FacebookActivity's results, as the game's onActivityResult or its result registry would. */
    @Test
    fun inviteFacebookLogsInThenSendsTheGameRequest() {
        withFacebookApp()
        val listener = object : OnInviteFacebookListener {
            override fun onSuccess(requestId: String?, count: Int) { got += "$requestId $count" }
            override fun onError(error: String?) { got += "error $error" }
        }
        sdk.inviteFacebook(game, listener)
        // Inviting starts with a Facebook login. Its LoginClient.Request is taken from the started
        // intent so that a token result can be built for that exact request.
        val login = shadowOf(game).nextStartedActivityForResult
        val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", listOf("email", "public_profile"), null, null, null, null, null, null)
        // The login result is passed through handleActivityResult, just as a game forwards it, and
        // only then does the SDK start the game request.
        SplayGameSDK.handleActivityResult(login.requestCode, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
        val invite = shadowOf(game).nextStartedActivityForResult
        // The result carries a request id and two recipients, to[0] and to[1], so the listener
        // receives the id and the count: "req-1 2".
        shadowOf(game).receiveResult(invite.intent, Activity.RESULT_OK,
            Intent().putExtra("request", "req-1").putExtra("to[0]", "friend-1").putExtra("to[1]", "friend-2"))
        assertEquals(listOf("req-1 2"), got)

        // The SDK's own login screen (10024) cancelled is login.cancel, not Facebook's.
        SplayGameSDK.handleActivityResult(10024, Activity.RESULT_OK, null)
        SplayGameSDK.handleActivityResult(10024, Activity.RESULT_CANCELED, null)
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("login.cancel"), received)
    }

    @Test
    fun postFacebookSharesTheLinkThroughTheShareDialog() {
        withFacebookApp()
        sdk.postFacebook("https://example.invalid/game", game, object : OnPostFacebookListener {
            override fun onSuccess(result: String) { got += result }
            override fun onError(error: String) { got += "error $error" }
        })
        val share = shadowOf(game).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", share.intent.component!!.className)
        // An empty result bundle with no error, built by NativeProtocol for the started intent,
        // counts as a share and gives "Success".
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share.intent, Bundle(), null))
        assertEquals(listOf("Success"), got)
    }

    @Test
    fun rateAppFailsWithoutThePlayStore() {
        sdk.rateApp(game, object : OnrateappListener {
            override fun onSuccess(result: String) { got += result }
            override fun onError(error: String) { got += error }
        })
        // The error arrives asynchronously, so the test waits for the first callback.
        waitFor { got.isNotEmpty() }
        assertEquals(listOf("rateApp failed"), got)
    }

    @Test
    fun uploadImageGivesTheServersMessageOrAnError() {
        val player = loggedIn()
        val listener = object : OnUploadImageListener {
            override fun onSuccess(url: String) { got += url }
            override fun onError() { got += "error" }
        }
        sdk.uploadImage("aGVsbG8=", listener)
        waitFor { got.size == 1 }
        // On success the listener gets the URL the test server sends back, built from its base URL
        // and the player's id.
        assertEquals("${server.baseUrl()}/avatar/${player.userId}", got[0])

        // With the server stopped, the same call reaches onError.
        server.stop()
        sdk.uploadImage("aGVsbG8=", listener)
        waitFor { got.size == 2 }
        assertEquals("error", got[1])

        // With no preference helper, the SDK shows the invalid-session toast and calls no
        // listener, so got still holds two entries.
        sdk.preferenceHelper = null
        sdk.uploadImage("aGVsbG8=", listener)
        assertEquals(game.getString(R.string.invalid_session), ShadowToast.getTextOfLatestToast())
        assertEquals(2, got.size)
    }

    @Test
    fun pushMessagePostsASecurityAlertThatOpensTheDialog() {
        // The game's launcher activity is what the notification opens.
        val launcher = ComponentName(game, game.javaClass)
        // The notification opens the game's launcher activity, so the package manager must be
        // given one for the notification to have a content intent.
        shadowOf(game.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(game.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val service = Robolectric.setupService(MyNewFirebaseManager::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Cảnh báo"); putString("gcm.n.body", "Đăng nhập từ thiết bị lạ")
            // custom_data with type SECURITY_ALERT is what makes the notification's intent carry
            // the dialog extras.
            putString("custom_data", """{"type":"SECURITY_ALERT"}""")
        }))
        // Data only, not a security alert: the default title and no dialog extras.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("body", "Sự kiện mới"); putString("custom_data", "{}") }))
        val posted = shadowOf(game.getSystemService(NotificationManager::class.java)).allNotifications
            .associate { it.extras.getString(Notification.EXTRA_TITLE) to it }
        assertEquals(mapOf("Cảnh báo" to "Đăng nhập từ thiết bị lạ", "Thông báo" to "Sự kiện mới"),
            posted.mapValues { it.value.extras.getString(Notification.EXTRA_TEXT) })
        // The data-only notification's intent has no fragment_name, so it opens no dialog.
        assertNull(shadowOf(posted["Thông báo"]!!.contentIntent).savedIntent.getStringExtra("fragment_name"))

        // The security alert's saved intent, handed to the SDK as a game would at launch, shows an
        // AlertDialog with the notification's title and text.
        sdk.showNotifyWarringWhenLogin(shadowOf(posted["Cảnh báo"]!!.contentIntent).savedIntent)
        assertEquals("Cảnh báo", shadowOf(dialog()).title)
        assertEquals("Đăng nhập từ thiết bị lạ", shadowOf(dialog()).message)

        service.onNewToken("fcm-token")
        assertEquals("fcm-token", sdk.preferenceHelper!!.tokenFirebase)
        // A new token is stored in the preferences and also passed on to AppsFlyer, which the last
        // AppsFlyerLib log line shows.
        assertEquals("updateServerUninstallToken fcm-token", ShadowLog.getLogsForTag("AppsFlyerLib").last().msg)
    }

    @Test
    fun securityAlertDialogFallsBackAndSkipsOtherMessages() {
        fun show(vararg extras: Pair<String, String>): AlertDialog? {
            // The reset makes a null result mean that this call showed no dialog.
            ShadowAlertDialog.reset()
            sdk.showNotifyWarringWhenLogin(Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
            return dialog()
        }
        val fromData = show("fragment_name" to "popup_notify_app", "title" to "Tiêu đề", "message" to "Nội dung")!!
        assertEquals("Tiêu đề" to "Nội dung", shadowOf(fromData).title to shadowOf(fromData).message)
        // custom_data's message is used over gcm.notification.body; with no title given, the
        // default "Thông báo" is used.
        val custom = show("custom_data" to """{"type":"SECURITY_ALERT","message":"Từ custom_data"}""", "gcm.notification.body" to "Từ thông báo")!!
        assertEquals("Thông báo" to "Từ custom_data", shadowOf(custom).title to shadowOf(custom).message)
        // A custom_data type other than SECURITY_ALERT shows nothing, even though a message_dialog
        // extra is present.
        assertNull(show("custom_data" to """{"type":"NEWS"}""", "message_dialog" to "Tin tức"))
        // popup_notify_app with no title and no message shows nothing.
        assertNull(show("fragment_name" to "popup_notify_app"))
    }

    /** The comment's example and the other corners. */
    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    fun floatButtonSnapsToTheNearestEdge() {
        // The Context constructor is not public, so it is made accessible through reflection.
        val button = FloatButton::class.java.getDeclaredConstructor(android.content.Context::class.java)
            .apply { isAccessible = true }.newInstance(game)
        button.windowManager = game.windowManager
        // The button is its own head view, so positioning it needs no separate layout.
        button.chatHeadView = button
        button.buttonSize = 100
        fun snap(x: Int, y: Int): Pair<Int, Int> {
            button.params = WindowManager.LayoutParams().apply { this.x = x; this.y = y }
            button.setPositionToEdge()
            return button.params.x to button.params.y
        }
        // The mdpi qualifier makes the screen 1080 by 1920 px. The button moves to the nearest
        // edge and ends half past it (size 100, offset 50): at (200,500) the left edge is 200 away
        // and the top 500, so x becomes -50.
        assertEquals(-50 to 500, snap(200, 500))
        assertEquals(500 to -50, snap(500, 200))
        // Here the bottom is 120 away (1920 - 1800), so y becomes 1920 - 50 = 1870. At (900,1600)
        // the right edge is 180 away, so x becomes 1080 - 50 = 1030.
        assertEquals(300 to 1870, snap(300, 1800))
        assertEquals(1030 to 1600, snap(900, 1600))
    }

    /** The sign-up form filled in; [tap] taps the action icon of a field of it. */
    private fun signUpWithTheActionIcon(tap: (AuthenActivity, ActionTextInputEditText) -> ActionTextInputEditText) {
        sdk.showLoginForm()
        var intent: Intent? = null
        // The login form's intent is started asynchronously, so the helper polls until one
        // arrives.
        waitFor { intent = startedIntent(); intent != null }
        val activity = Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()
        // Tapping the register link swaps in the sign-up form; idling the main looper runs that
        // fragment transaction before its fields are looked up.
        activity.findViewById<android.view.View>(R.id.tv_register).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.edt_username).setText("an02")
        activity.findViewById<EditText>(R.id.edt_password).setText("matkhau2")
        val confirm = activity.findViewById<ActionTextInputEditText>(R.id.edt_password_confirm)
        confirm.setText("matkhau2")
        val field = tap(activity, confirm)
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP one pixel inside the field's right edge hits the action icon, which submits
        // the filled form; success is seen as the register_success fragment.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.width - 1f, 1f, 0))
        waitFor { activity.supportFragmentManager.findFragmentByTag("register_success") is RegisterSuccessFragment }
    }

    @Test
    fun actionIconOfTheConfirmFieldSubmitsTheSignUp() = signUpWithTheActionIcon { _, confirm -> confirm }

    @Test
    fun anActionIconSetInCodeOnAFieldWithoutOneSubmitsToo() = signUpWithTheActionIcon { activity, _ ->
        val form = activity.supportFragmentManager.findFragmentByTag("AuthenFragment")!!.childFragmentManager.findFragmentByTag("RegisterFragment")
        ActionTextInputEditText(activity).apply {
            setListener(RegisterActionListener(form as UsernameRegisterFragment))
            actionIconId = R.drawable.ic_next
            layout(0, 0, 600, 100)
        }
    }
}
