/*
 * Drives AuthenActivity through Robolectric against the test backend `server`, covering the login
 * tab, guest, Facebook and Google logins, both sign-up forms, the OTP screen and forgot-password.
 * Each test opens the activity with the intent showLoginForm starts, types into fields and clicks.
 * It then waits for a dialog, a resumed fragment, a toast or the callback list `received`.
 * Accounts are often created first straight through networkHelper with `call`, which blocks until
 * the JSON answer arrives. A finished login is checked three ways: exactly one "login.success"
 * message, matching access tokens, and a finishing activity.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.volley.Response
import com.brileren.internal.AppUtils
import com.brileren.internal.ConfirmMobileFragment
import com.brileren.internal.FacebookUserDataCallback
import com.brileren.internal.ForgotPasswordOtpFragment
import com.brileren.internal.LockedAccountDialog
import com.brileren.internal.MissingInfoAccountFragment
import com.brileren.internal.RegisterFragment
import com.brileren.internal.RegisterSuccessFragment
import com.brileren.internal.ResetPasswordFragment
import com.brileren.internal.SessionManager
import com.brileren.internal.UsernameRegisterFragment
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Status
import com.google.android.material.textfield.TextInputLayout
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 3, 4 and 5: the login tab, sign-up and forgot password in AuthenActivity, against the stand-in. */
class AuthScreensTest : SdkTest() {

    /** The intent showLoginForm starts when there is no saved session (the device check fails). */
    private fun loginIntent(): Intent {
        sdk.showLoginForm()
        var intent: Intent? = null
        // The loop polls startedIntent until the activity start shows up; without it the `!!`
        // below could throw on a still-null intent.
        waitFor { intent = startedIntent(); intent != null }
        return intent!!
    }

    /**
     * The default argument calls showLoginForm again on each open(), so tests that open a second
     * activity pass the first intent instead; setup() runs create, start and resume so the views
     * exist before typing.
     */
    private fun open(intent: Intent = loginIntent()): AuthenActivity =
        Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()

    private fun AuthenActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks a second after the last click, past the screens' one-second guard. */
    private fun AuthenActivity.click(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
        findViewById<View>(id).performClick()
        // Running the main looper's pending tasks makes the click's effects, such as error labels
        // and fragment transactions, visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null when the layout shows no error, so an assertEquals against a message fails on a
     * field that passed validation.
     */
    private fun AuthenActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * A fragment that is still in the manager but replaced or on the back stack is not resumed and
     * yields null, so only the visible screen matches its tag.
     */
    private fun AuthenActivity.screen(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

    private fun s(id: Int) = game.getString(id)

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /** One call of the SDK's ApiService, its JSON answer. */
    private fun call(request: (Response.Listener<JSONObject>, Response.ErrorListener) -> Unit): JSONObject {
        var answer: JSONObject? = null
        // Only the success listener sets `answer`, which waitFor polls for; the error listener
        // rethrows the Volley error instead of setting anything.
        request({ answer = it }, { throw it })
        waitFor { answer != null }
        return answer!!
    }

    private fun login(username: String, password: String) =
        call { l, e -> sdk.networkHelper!!.login("app-1", username, password, l, e) }.optBoolean("status")

    private fun assertLoggedIn(activity: AuthenActivity, username: String) {
        // After waiting for the first message, comparing with a one-element list also fails if a
        // second message arrived.
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("login.success $username"), received)
        // The base class's session must be non-null and carry the same access token that
        // SessionManager holds for the game context.
        assertEquals(session!!.accessToken, SessionManager.getInstance(game).accessToken)
        assertTrue(activity.isFinishing)
    }

    /** An account without a phone and an email: the update-account dialog, whose button completes the login. */
    private fun confirmUpdateAccount() {
        // Matches only a showing dialog whose message is the update-account text; `received` being
        // empty at that point shows the login is not reported before the button is pressed.
        waitFor { dialog()?.let { it.isShowing && shadowOf(it).message?.toString() == s(R.string.dialog_update_account_message) } == true }
        assertTrue(received.isEmpty())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun loginTabLogsInWithUsernameAndPassword() {
        // tuan01 is registered with no phone and no email, so its first correct login goes through
        // confirmUpdateAccount.
        call { l, e -> sdk.networkHelper!!.registerAccount("tuan01", "matkhau1", "matkhau1", l, e) }
        val intent = loginIntent()
        val activity = open(intent)
        activity.click(R.id.btn_login)
        // With both fields empty, one click sets validator_empty on both layouts and sends no
        // request, so no dialog exists yet.
        assertEquals(s(R.string.validator_empty), activity.error(R.id.username_float_label))
        assertEquals(s(R.string.validator_empty), activity.error(R.id.password_float_label))
        assertNull(dialog())

        activity.type(R.id.edt_username, "tuan01")
        activity.type(R.id.edt_password, "sai-mat-khau")
        activity.click(R.id.btn_login)
        // The server's wrong-password message is shown verbatim as the dialog message, and nothing
        // reaches `received`.
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == "Mật khẩu không đúng" }
        assertTrue(received.isEmpty())

        activity.type(R.id.edt_password, "matkhau1")
        activity.click(R.id.btn_login)
        confirmUpdateAccount()
        assertLoggedIn(activity, "tuan01")

        // A phone and an email: the user-info check sends login success at once.
        received.clear()
        // minh2026 gets a confirmed phone: registerMobile, then confirmMobile with the OTP the
        // server recorded under "register", then an email from setEmail.
        call { l, e -> sdk.networkHelper!!.registerMobile(null, "minh2026", "matkhau1", l, e) }
        call { l, e -> sdk.networkHelper!!.confirmMobile(null, "minh2026", "matkhau1", "0912345678", server.otp("register", "minh2026"), l, e) }
        server.setEmail("minh2026", "minh@example.invalid")
        // Reuses the first intent rather than calling showLoginForm a second time.
        val second = open(intent)
        second.type(R.id.edt_username, "minh2026")
        second.type(R.id.edt_password, "matkhau1")
        second.click(R.id.btn_login)
        assertLoggedIn(second, "minh2026")
        // The latest dialog, the one dismissed in the first login, must not be showing, so this
        // login raised no update-account dialog.
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun guestLogin() {
        val activity = open()
        activity.click(R.id.btn_fast_login)
        waitFor { received.isNotEmpty() }
        // Only the "_fastlogin_" prefix of the guest name is fixed by this test.
        assertTrue(received.single().startsWith("login.success _fastlogin_"))
        assertTrue(activity.isFinishing)
    }

    /**
     * Facebook's and Google's hosts are absent: the buttons start their libraries' activities; then the
     * Graph /me answer goes to the callback LoginCallback gives it, and a sign-in result to the fragment.
     */
    @Test
    fun facebookAndGoogleButtonsLeadToTheServerLogin() {
        withFacebookApp()
        val intent = loginIntent()
        val activity = open(intent)
        activity.click(R.id.btn_login_facebook)
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        // The login tab is the child fragment tagged "LoginFragment" inside "AuthenFragment"; it
        // is cast to LockedAccountDialog because that is what FacebookUserDataCallback takes here.
        val loginFragment = activity.supportFragmentManager.findFragmentByTag("AuthenFragment")!!
            .childFragmentManager.findFragmentByTag("LoginFragment") as LockedAccountDialog
        val token = AccessToken("fb-token", "1234567890", "fb-user", listOf("email"), null, null, null, null, null, null)
        // Calling onCompleted directly stands in for the Graph request returning; the "id" 9001
        // becomes the account name fb_9001 checked below.
        FacebookUserDataCallback(loginFragment, LoginResult(token, null, setOf("email"), setOf()))
            .onCompleted(JSONObject("""{"id":"9001","email":"an@example.invalid","name":"An","gender":"male","token_for_business":"tfb"}"""), null)
        confirmUpdateAccount()
        assertLoggedIn(activity, "fb_9001")

        received.clear()
        val second = open(intent)
        second.click(R.id.btn_login_google)
        // The started intent is kept because receiveResult must get that same intent back to
        // deliver the sign-in result.
        val signIn = shadowOf(second).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, signIn.intent.component!!.className)
        // The account as Play services stores it (its JSON form, read back by the library's zab).
        val account = GoogleSignInAccount.zab("""{"id":"4242","email":"an@example.invalid","displayName":"An",""" +
            """"expirationTime":"4102444800","grantedScopes":["email"],"obfuscatedIdentifier":"4242"}""")
        // The account and RESULT_SUCCESS status go in as the "googleSignInAccount" and
        // "googleSignInStatus" extras; the account id 4242 becomes gg_4242.
        shadowOf(second).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        confirmUpdateAccount()
        assertLoggedIn(second, "gg_4242")
    }

    @Test
    fun usernameSignUpValidatesThenRegistersAndFinishesWithLogin() {
        val activity = open()
        activity.click(R.id.tv_register)
        // With the unchanged config the sign-up tab is UsernameRegisterFragment; the mobile test
        // below removes USERNAME to get RegisterFragment.
        assertTrue(activity.screen("AuthenFragment")!!.childFragmentManager.findFragmentByTag("RegisterFragment") is UsernameRegisterFragment)
        activity.click(R.id.btn_register)
        assertEquals(s(R.string.validator_empty), activity.error(R.id.username_float_label))
        assertEquals(s(R.string.validator_empty), activity.error(R.id.password_float_label))

        // Three bad fields at once: "an 01" contains a space, "123456" is rejected as weak, and
        // the confirmation differs by one digit. All three errors appear after one click.
        activity.type(R.id.edt_username, "an 01")
        activity.type(R.id.edt_password, "123456")
        activity.type(R.id.edt_password_confirm, "1234567")
        activity.click(R.id.btn_register)
        assertEquals(s(R.string.validator_string_length_no_space), activity.error(R.id.username_float_label))
        assertEquals(s(R.string.validator_weak_password), activity.error(R.id.password_float_label))
        assertEquals(s(R.string.validator_confirm), activity.error(R.id.password_confirm_float_label))

        activity.type(R.id.edt_username, "an01")
        activity.type(R.id.edt_password, "matkhau1")
        activity.type(R.id.edt_password_confirm, "matkhau1")
        activity.click(R.id.btn_register)
        // Registration shows the register_success screen with the new name but reports no login
        // until btn_finish is pressed.
        waitFor { activity.screen("register_success") is RegisterSuccessFragment }
        assertEquals("an01", activity.findViewById<TextView>(R.id.tv_username).text.toString())
        assertTrue(received.isEmpty())
        activity.click(R.id.btn_finish)
        assertLoggedIn(activity, "an01")
    }

    @Test
    fun mobileSignUpConfirmsThePrintedOtpAndLogsIn() {
        withFacebookApp() // ConfirmMobileFragment logs Facebook out on the server's answer
        // Register methods without USERNAME: the sign-up tab is RegisterFragment.
        val config = AppUtils.readEncryptedFile(game, "config.sdk")!!
        // Removing the `"USERNAME",` entry and saving the config again before open() means the
        // activity reads the changed register methods.
        AppUtils.saveEncryptedFile(game, config.replace("\"USERNAME\",", ""), "config.sdk")
        val activity = open()
        activity.click(R.id.tv_register)
        assertTrue(activity.screen("AuthenFragment")!!.childFragmentManager.findFragmentByTag("RegisterFragment") is RegisterFragment)
        activity.type(R.id.edt_username, "minh01")
        activity.type(R.id.edt_phone, "0912345678")
        activity.type(R.id.edt_password, "matkhau1")
        activity.type(R.id.edt_password_confirm, "matkhau1")
        activity.click(R.id.btn_register)
        // A successful mobile registration moves to the screen tagged confirm_mobile.
        waitFor { activity.screen("confirm_mobile") != null }

        activity.click(R.id.btn_confirm)
        // Confirming with no OTP only raises the must_input_otp toast and sends nothing.
        assertEquals(s(R.string.must_input_otp), ShadowToast.getTextOfLatestToast())
        val otp = server.otp("register", "minh01")
        val full = activity.findViewById<EditText>(R.id.edt_otp_full)
        // Digits are appended one at a time to the full field; the assertion below shows each
        // lands in the next of the six boxes, in order.
        otp.forEach { full.append(it.toString()) }
        val boxes = listOf(R.id.edt_otp1, R.id.edt_otp2, R.id.edt_otp3, R.id.edt_otp4, R.id.edt_otp5, R.id.edt_otp6)
        assertEquals(otp, boxes.joinToString("") { activity.findViewById<EditText>(it).text.toString() })
        activity.click(R.id.btn_confirm)
        assertLoggedIn(activity, "minh01")
    }

    /** Opened with a name and password only, the OTP screen asks for the sign-up itself; a digit typed after a delete goes at the end. */
    @Test
    fun confirmMobileWithoutAPhoneRegistersTheNameAndConfirmsIt() {
        withFacebookApp()
        val activity = open()
        // The fragment gets only a name and a password, with no phone, so it sends
        // account/register-mobile itself, which the next line waits for.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, ConfirmMobileFragment().apply {
            arguments = Bundle().apply { putString("com.valraren.gamesdk.user_name", "0987654321"); putString("com.valraren.gamesdk.user_pw", "matkhau1") }
        }, "confirm_mobile").commitNow()
        waitFor { server.answered.any { it.startsWith("account/register-mobile") } }
        val otp = server.otp("register", "0987654321")
        val full = activity.findViewById<EditText>(R.id.edt_otp_full)
        (otp.dropLast(1) + (if (otp.last() == '0') "1" else "0")).forEach { full.append(it.toString()) }
        full.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        // The DEL key removed the wrong digit; inserting the real one at the cursor must rebuild
        // exactly the OTP, so the cursor has to sit at the end.
        full.text!!.insert(full.selectionStart, otp.takeLast(1))
        assertEquals(otp, full.text.toString())
        activity.click(R.id.btn_confirm)
        assertLoggedIn(activity, "0987654321")
    }

    @Test
    fun forgotPasswordLooksUpSendsOtpAndResets() {
        // tuan01 has neither phone nor email, while minh2026 has a confirmed phone, giving the two
        // lookup outcomes below.
        call { l, e -> sdk.networkHelper!!.registerAccount("tuan01", "matkhau1", "matkhau1", l, e) }
        call { l, e -> sdk.networkHelper!!.registerMobile(null, "minh2026", "matkhau1", l, e) }
        call { l, e -> sdk.networkHelper!!.confirmMobile(null, "minh2026", "matkhau1", "0912345678", server.otp("register", "minh2026"), l, e) }
        val activity = open()
        activity.click(R.id.tv_forgot_password)
        activity.type(R.id.edt_username, "khong-co")
        activity.click(R.id.btn_next)
        // An unknown name only raises the account_not_exist toast.
        waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.account_not_exist) }

        // Neither phone nor email: nothing to send an OTP to.
        activity.type(R.id.edt_username, "tuan01")
        activity.click(R.id.btn_next)
        waitFor { activity.screen("forgot_pw_local") is MissingInfoAccountFragment }
        // Popping MissingInfoAccountFragment returns to the lookup screen, so the same username
        // field can be typed again.
        activity.supportFragmentManager.popBackStackImmediate()

        activity.type(R.id.edt_username, "minh2026")
        activity.click(R.id.btn_next)
        waitFor { activity.screen("forgot_pw_local") is ForgotPasswordOtpFragment }
        activity.click(R.id.btn_next)
        // Next with an empty OTP only raises the must_input_otp toast.
        assertEquals(s(R.string.must_input_otp), ShadowToast.getTextOfLatestToast())
        // The reset uses the OTP recorded under "mobile", not the "register" one used to confirm
        // the phone.
        activity.type(R.id.edt_otp_full, server.otp("mobile", "minh2026"))
        activity.click(R.id.btn_next)
        // Asserted right after the click with no waitFor: the right OTP has already led to the
        // forgot_pw_3 screen by then.
        assertTrue(activity.screen("forgot_pw_3") is ResetPasswordFragment)

        activity.type(R.id.edt_password, "minh2026")
        activity.click(R.id.btn_reset_pw)
        // A password equal to the username fails first with
        // validator_username_different_from_pass.
        assertEquals(s(R.string.validator_username_different_from_pass), activity.error(R.id.password_float_label))
        activity.type(R.id.edt_password, "abcdef")
        activity.click(R.id.btn_reset_pw)
        // "abcdef" then fails with validator_password_length.
        assertEquals(s(R.string.validator_password_length), activity.error(R.id.password_float_label))
        activity.type(R.id.edt_password, "matkhau2")
        // The confirmation field is reached through its TextInputLayout's editText instead of an
        // id.
        activity.findViewById<TextInputLayout>(R.id.password_confirm_float_label).editText!!.setText("matkhau2")
        activity.click(R.id.btn_reset_pw)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == s(R.string.update_password_successfully) }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's positive button, after the looper runs, finishes the activity.
        assertTrue(activity.isFinishing)

        // Logging in through the API shows the new password works and the old one no longer does.
        assertTrue(login("minh2026", "matkhau2"))
        assertFalse(login("minh2026", "matkhau1"))
    }
}
