/*
 * Tests the login form's branches and logout against the backend server that SdkTest starts fresh
 * for each test. The helpers log in or register through networkHelper and save the parsed session
 * as the login screen would. Each test then calls the SDK and drives the main looper with waitFor
 * until one of three things appears: an intent to start AuthenActivity, a showing AlertDialog, or
 * lines in received. The server's answered log, with entries such as "account/logout 200", shows
 * which requests reached it.
 */
package com.valraren.gamesdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.android.volley.Response
import com.brileren.internal.SessionParser
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Job 2, showLoginForm (device check and its branches), and job 6, logout. */
class LoginFormTest : SdkTest() {


    /** Keeps the session that [call] gets from the stand-in, as the login screen does. */
    private fun savedSession(call: (Response.Listener<JSONObject>, Response.ErrorListener) -> Unit): SplaySession {
        // Set only inside the Volley listener, which runs on the main looper, so the waitFor below
        // must keep idling the looper until it fills.
        var saved: SplaySession? = null
        // The !! after parseSession makes an answer the parser rejects fail here, for example one
        // without expires_in as in anAnswerWithoutExpiresInIsNoSession. An error answer is
        // rethrown instead of being ignored.
        call(Response.Listener { saved = SessionParser.parseSession(it)!!; sdk.preferenceHelper!!.saveSession(saved!!) }, Response.ErrorListener { throw it })
        waitFor { saved != null }
        return saved!!
    }

    /**
     * The password and its confirmation match, so the registration answer carries a session for
     * player1.
     */
    private fun player1() = savedSession { ok, error -> sdk.networkHelper!!.registerAccount("player1", "secret1", "secret1", ok, error) }

    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only starts made after
     * the previous call. This is why the locked-account branch can later assert that
     * startedIntent() is null.
     */
    private fun waitForLoginScreen(): Intent {
        var intent: Intent? = null
        waitFor { intent = startedIntent(); intent != null }
        assertEquals(AuthenActivity::class.java.name, intent!!.component!!.className)
        // Started for a result in the game's task: a new task would answer with a cancel at once.
        assertEquals(0, intent!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent!!
    }

    @Test
    fun showLoginFormWithNoSessionOpensTheLoginTabs() {
        sdk.showLoginForm()
        val intent = waitForLoginScreen()
        // The login methods are passed to AuthenActivity as an extra, and their order is part of
        // what is checked.
        assertEquals(listOf("LOGIN_SCOIN", "GUEST", "GOOGLE", "FACEBOOK"), intent.getStringArrayListExtra("com.valraren.gamesdk.login.methods"))
        // The screen is built from the SDK's own intent, so it opens with the extras the SDK
        // chose.
        val screen = Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()
        // The LoginFragment is nested in AuthenFragment's child manager and is added after setup.
        // The test waits for it to be added instead of checking once.
        waitFor { screen.supportFragmentManager.findFragmentByTag("AuthenFragment")?.childFragmentManager?.findFragmentByTag("LoginFragment")?.isAdded == true }
    }

    @Test
    fun savedSessionsLogInAgainOrOfferTheGuestDialog() {
        // Kept so the session delivered by the auto-login below can be compared with the one that
        // was saved.
        val token = player1().accessToken
        // Auto-login off: the login screen, and the saved session is not checked.
        sdk.setAutoLogin(false)
        sdk.showLoginForm()
        waitForLoginScreen()
        // Neither a broadcast nor any check-device request is allowed while auto-login is off.
        assertTrue(received.isEmpty() && server.answered.none { it.startsWith("account/check-device") })
        sdk.setAutoLogin(true)
        sdk.showLoginForm()
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("login.success player1"), received)
        assertEquals(token, session!!.accessToken)

        // Clears the previous login.success so that the guest flow's broadcast is the only line
        // left.
        received.clear()
        // Replaces the saved account session with a guest (fastLogin) session. A saved guest
        // session leads to the guest dialog instead of logging in directly.
        savedSession { ok, error -> sdk.networkHelper!!.fastLogin(null, ok, error) }
        sdk.showLoginForm()
        waitFor { latestDialog()?.isShowing == true }
        assertTrue(received.isEmpty())
        // Nothing is broadcast until the guest button on that dialog is pressed.
        latestDialog()!!.findViewById<View>(R.id.btn_guest_login).performClick()
        waitFor { received.isNotEmpty() }
        assertTrue(received.single().startsWith("login.success _fastlogin_"))
    }

    @Test
    fun deviceCheckErrorsClearTheSessionAndShowTheirDialog() {
        // -48 (maintenance): the message with a retry, which checks the device again.
        player1()
        // While maintenance is set, the server answers the device check with the -48 error and
        // this message.
        server.setMaintenance("Hệ thống đang bảo trì")
        sdk.showLoginForm()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals("Hệ thống đang bảo trì", shadowOf(latestDialog()).message.toString())
        // The error clears the stored token to an empty string.
        assertEquals("", sdk.preferenceHelper!!.accessToken)
        // Maintenance is lifted before the retry, so the second device check passes. With the
        // session already cleared, the login screen opens.
        server.setMaintenance(null)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForLoginScreen()

        // 234 (locked account): the message, whose button logs out.
        savedSession { ok, error -> sdk.networkHelper!!.login(null, "player1", "secret1", ok, error) }
        server.lock("player1")
        sdk.showLoginForm()
        // The text is checked as well as isShowing, because the earlier maintenance dialog could
        // still be the latest one.
        waitFor { latestDialog()?.isShowing == true && shadowOf(latestDialog()).message.toString() == "Tài khoản player1 đã bị khóa" }
        assertEquals("", sdk.preferenceHelper!!.accessToken)
        // A locked account gets no login screen, only the dialog.
        assertNull(startedIntent())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { server.answered.contains("account/logout 200") }
    }

    @Test
    fun anAnswerWithoutExpiresInIsNoSession() {
        // A JSON answer that has an access token and a user id but no expires_in parses to null.
        assertNull(SessionParser.parseSession(JSONObject("""{"data":{"access_token":"t1","user_id":"7"}}""")))
    }

    @Test
    fun anAppOlderThanMinVersionAndroidGetsTheUpdateDialog() {
        player1()
        server.setMinVersionAndroid(99)
        // loadConfig fetches the configuration again. The test waits until it carries 99, because
        // otherwise showLoginForm would check against the old minimum version.
        sdk.loadConfig()
        waitFor { sdk.configuration!!.minVersionAndroid == 99 }
        sdk.showLoginForm()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals(game.getString(R.string.message_error_update), shadowOf(latestDialog()).message.toString())
        // The update dialog replaces the login: nothing is broadcast.
        assertTrue(received.isEmpty())
    }

    @Test
    fun logoutClearsTheSessionBroadcastsAndReopensTheLogin() {
        player1()
        // With true, logout also reopens the login screen, which the test waits for after the
        // broadcast. The later logout(false) calls assert that no screen is started.
        sdk.logout(true)
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("logout.success"), received)
        assertEquals("", sdk.preferenceHelper!!.accessToken)
        waitForLoginScreen()
    }

    @Test
    fun logoutErrorsKeepTheSession() {
        // A session the server no longer knows: its message, and the session stays.
        val ended = player1()
        val token = ended.accessToken
        // The first logout ends the session on the server. Saving the same session back locally
        // leaves a token the server no longer accepts.
        sdk.logout(false)
        waitFor { received.isNotEmpty() }
        sdk.preferenceHelper!!.saveSession(ended)
        // Dropping the first logout.success means the second call is judged only by its toast and
        // the state it leaves behind.
        received.clear()
        sdk.logout(false)
        waitFor { ShadowToast.getTextOfLatestToast() == "Phiên đăng nhập không hợp lệ" }
        // This failure keeps the token and starts no login screen.
        assertEquals(token, sdk.preferenceHelper!!.accessToken)
        assertNull(startedIntent())

        // A reply without "_code" (maintenance answers every call with -48): the logout error.
        server.setMaintenance("Hệ thống đang bảo trì")
        sdk.logout(false)
        waitFor { received.isNotEmpty() }
        // The error text starts with Server_Error, and the token is still kept.
        assertTrue(received.single().startsWith("logout.error Server_Error"))
        assertEquals(token, sdk.preferenceHelper!!.accessToken)
    }
}
