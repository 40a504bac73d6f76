/*
 * Drives the update-info and delete-account flows end to end under Robolectric, for a player who
 * is first registered or logged in through the SDK's own networkHelper against the test server.
 * Helpers turn Volley callbacks into blocking calls and open AuthenActivity with the intent the
 * SDK started. They find each step fragment by tag or by container, and each click first moves the
 * clock past the one-second guard and then idles the main looper. The assertions check the
 * screens, toasts and alert dialogs, the entries in received, the prefs, and what server reports
 * afterwards.
 */
package com.valraren.gamesdk

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.brileren.internal.AccountInfoFragment
import com.brileren.internal.ForgotPasswordFragment
import com.brileren.internal.ForgotPasswordOtpFragment
import com.brileren.internal.RemoveUserFragment
import com.brileren.internal.SessionParser
import com.brileren.internal.UpdateInfoDialogFragment
import com.brileren.internal.WebViewFragment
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Job 7, update account info, and job 8, delete account, from SplayGameSDK with a logged-in user. */
class AccountTest : SdkTest() {

    /**
     * A getter, so preferenceHelper is read and checked non-null on every use.
     */
    private val prefs get() = sdk.preferenceHelper!!


    /**
     * Turns a callback request into a return value. The listener stores the reply, and waitFor
     * polls until it is set.
     */
    private fun call(request: (Response.Listener<JSONObject>, Response.ErrorListener) -> Unit): JSONObject {
        var answer: JSONObject? = null
        // Throwing the VolleyError from the error listener makes a failed request surface as an
        // exception instead of an endless wait.
        request(Response.Listener { answer = it }, Response.ErrorListener { throw it })
        waitFor { answer != null }
        return answer!!
    }

    /** Logs in through [request] and keeps the session, as the login screen does. */
    private fun logIn(request: (Response.Listener<JSONObject>, Response.ErrorListener) -> Unit): SplaySession =
        SessionParser.parseSession(call(request))!!.also { prefs.saveSession(it) }

    /**
     * Registers a new account with password "matkhau1" and keeps its session. The delete tests
     * later reuse that password to check that login fails.
     */
    private fun player(name: String) = logIn { l, e -> sdk.networkHelper!!.registerAccount(name, "matkhau1", "matkhau1", l, e) }

    private fun s(id: Int, vararg args: Any) = game.getString(id, *args)

    /**
     * Runs the tasks already due on the main looper without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * i is assigned inside the waitFor lambda, so the first non-null intent returned by
     * startedIntent is the one returned here.
     */
    private fun started(): Intent { var i: Intent? = null; waitFor { i = startedIntent(); i != null }; return i!! }

    /**
     * setup runs create, start and resume; the extra idle lets posted work, such as the fragment
     * commit, take effect.
     */
    private fun open(intent: Intent): AuthenActivity =
        Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get().also { idle() }

    private fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    /**
     * Reads through TextView, so it also works on EditText fields.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Clicks a second after the last click, past the screens' one-second guard. */
    private fun Fragment.click(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * A step counts only once it is resumed. An added but not yet resumed step returns null, which
     * lets waitFor { step(...) != null } wait for it.
     */
    private fun UpdateInfoDialogFragment.step(tag: String) = childFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }

    private fun updateInfoDialog(): UpdateInfoDialogFragment {
        // The resulting intent opens AuthenActivity, which shows the dialog under the
        // "UpdateInfoDialogFragment" tag looked up below.
        sdk.showDialogUpdateInformationFragment()
        val screen = open(started())
        return screen.supportFragmentManager.findFragmentByTag("UpdateInfoDialogFragment") as UpdateInfoDialogFragment
    }

    /** Enters an adult's info on the terms step; the OTP step, once its code is sent. */
    private fun adultInfo(dialog: UpdateInfoDialogFragment): Fragment {
        val terms = dialog.step("FragmentUpdateInfoS1")!!
        terms.type(R.id.edt_player_name, "Nguyễn Văn An")
        // A 1990 birthday makes the player an adult, so no guardian fields are required.
        terms.type(R.id.edt_player_birthday, "02/09/1990")
        terms.type(R.id.edt_player_phone, "0912345678")
        terms.click(R.id.btn_confirm_info)
        // requestId becomes 1 after the first OTP request, and a resend raises it to 2.
        waitFor { prefs.requestId == 1 }
        return dialog.step("FragmentUpdateInfoS3")!!
    }

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it !is ProgressDialog }

    private fun offline() = shadowOf(game.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun updateInfoSendsTheOtpAndTheServerKeepsThePlayerInfo() {
        val me = player("an01")
        val dialog = updateInfoDialog()
        val otpStep = adultInfo(dialog)
        // The entered info is already in prefs before any code is confirmed.
        assertEquals(listOf("Nguyễn Văn An", "02/09/1990", "0912345678"), listOf(prefs.playerUsername, prefs.playerDatetime, prefs.playerPhoneNumber))
        assertEquals(s(R.string.confirm_otp_2, "0912345678"), otpStep.text(R.id.tv_confirm_notice_end))
        // The test server's code for the "info" request with id "1".
        otpStep.type(R.id.edt_otp1, server.otp("info", "1"))
        otpStep.click(R.id.btn_confirm_info)
        waitFor { dialog.step("FragmentUpdateInfoSuccess") != null }
        // The server record is userId|name|phone|birthday followed by three empty guardian fields.
        assertEquals("${me.userId}|Nguyễn Văn An|0912345678|02/09/1990|||", server.playerInfo("an01"))
        // After success the saved player name is cleared to "".
        assertEquals("", prefs.playerUsername)
        dialog.step("FragmentUpdateInfoSuccess")!!.click(R.id.btn_confirm_info)
        // Confirming the success step finishes the activity that hosts the dialog.
        assertTrue(dialog.requireActivity().isFinishing)
    }

    @Test
    fun termsLinksOpenTheConfigPagesOrTheBundledOnes() {
        player("an01")
        val dialog = updateInfoDialog()
        val terms = dialog.step("FragmentUpdateInfoS1")!!
        val text = terms.requireView().findViewById<TextView>(R.id.tv_terms)
        // The terms text holds two clickable spans: terms of service first, then privacy.
        val (tos, privacy) = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).toList()
        fun openedUrl(span: ClickableSpan): String {
            span.onClick(text)
            idle()
            val page = dialog.childFragmentManager.findFragmentById(R.id.frag_dialog_info) as WebViewFragment
            val url = shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl
            // Popping the WebViewFragment from the dialog's frag_dialog_info container returns to
            // the terms step before the next span is tried.
            dialog.childFragmentManager.popBackStackImmediate()
            return url
        }
        assertEquals("https://example.invalid/tos-vi", openedUrl(tos))
        assertEquals("https://example.invalid/privacy-vi", openedUrl(privacy))
        // A config without the links: the bundled pages.
        prefs.apply { privacyUrlVietnamese = ""; privacyUrlEnglish = ""; privacyTermOfServiceVietnamese = ""; privacyTermOfService = "" }
        for ((span, page) in listOf(tos to "tos_vi.html", privacy to "privacy_vi.html")) {
            assertEquals("file:///android_asset/$page", openedUrl(span))
            // open throws if the bundled page is missing from the assets, so this also proves the
            // file exists.
            game.assets.open(page).close()
        }
    }

    @Test
    fun playerInfoRulesAskForTheGuardianOfAMinor() {
        player("be01")
        val dialog = updateInfoDialog()
        val terms = dialog.step("FragmentUpdateInfoS1")!!
        fun errorOf(id: Int) = terms.requireView().findViewById<EditText>(id).error?.toString()
        // Submitting an empty form flags the name field.
        terms.click(R.id.btn_confirm_info)
        assertEquals(s(R.string.validator_empty), errorOf(R.id.edt_player_name))
        terms.type(R.id.edt_player_name, "Trần Bé")
        // 31/02 is not a real date, so the birthday field is flagged.
        terms.type(R.id.edt_player_birthday, "31/02/2012")
        terms.click(R.id.btn_confirm_info)
        assertEquals(s(R.string.validator_birthday), errorOf(R.id.edt_player_birthday))
        // Ten years old: the guardian's info is asked for, the player's own phone is not.
        val birthday = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -10) }.time)
        terms.type(R.id.edt_player_birthday, birthday)
        terms.click(R.id.btn_confirm_info)
        // At ten years old the guardian name becomes required.
        assertEquals(s(R.string.validator_empty), errorOf(R.id.edt_guardian_name))
        terms.type(R.id.edt_guardian_name, "Trần Mẹ")
        terms.type(R.id.edt_guardian_birthday, "01/01/1985")
        terms.type(R.id.edt_guardian_phone, "abc")
        terms.click(R.id.btn_confirm_info)
        // "abc" fails the guardian phone rule.
        assertEquals(s(R.string.validator_phone), errorOf(R.id.edt_guardian_phone))
        terms.type(R.id.edt_guardian_phone, "0987654321")
        terms.click(R.id.btn_confirm_info)
        val otpStep = dialog.step("FragmentUpdateInfoS3")!!
        waitFor { prefs.requestId == 1 }
        // For a minor, the code goes to the guardian's phone.
        assertEquals(s(R.string.confirm_otp_2, "0987654321"), otpStep.text(R.id.tv_confirm_notice_end))
        assertEquals(listOf("Trần Mẹ", "0987654321"), listOf(prefs.guardianUsername, prefs.guardianPhoneNumber))
        otpStep.type(R.id.edt_otp1, server.otp("info", "1"))
        otpStep.click(R.id.btn_confirm_info)
        waitFor { dialog.step("FragmentUpdateInfoSuccess") != null }
        // The player's phone slot holds the guardian's number, followed by the guardian's name,
        // phone and birthday.
        assertTrue(server.playerInfo("be01")!!.endsWith("|Trần Bé|0987654321|$birthday|Trần Mẹ|0987654321|01/01/1985"))
    }

    @Test
    fun otpStepChecksTheCodeCountsDownAndResends() {
        player("an01")
        val dialog = updateInfoDialog()
        val otpStep = adultInfo(dialog)
        otpStep.click(R.id.btn_confirm_info)
        // With no code entered, confirming only shows this toast.
        assertEquals(s(R.string.must_input_otp), ShadowToast.getTextOfLatestToast())
        // "12345" is a code the server rejects with its own message.
        otpStep.type(R.id.edt_otp1, "12345")
        otpStep.click(R.id.btn_confirm_info)
        waitFor { ShadowToast.getTextOfLatestToast() == "Mã OTP không đúng" }
        // The resend link shows once the 180 s countdown is over, and sends a new code.
        val resend = otpStep.requireView().findViewById<View>(R.id.tv_sent_otp)
        assertEquals(View.GONE, resend.visibility)
        // Advancing 181 s runs the 180 s countdown to its end, which reveals the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181))
        assertEquals(View.VISIBLE, resend.visibility)
        otpStep.click(R.id.tv_sent_otp)
        // The resend is the second request, so requestId becomes 2 and the countdown restarts,
        // hiding the link again.
        waitFor { prefs.requestId == 2 }
        assertEquals(View.GONE, resend.visibility)
        offline()
        otpStep.type(R.id.edt_otp1, server.otp("info", "2"))
        otpStep.click(R.id.btn_confirm_info)
        // Offline, even the right second code is not confirmed: only the network toast appears and
        // no success step follows.
        assertEquals(s(R.string.network_error_message), ShadowToast.getTextOfLatestToast())
        assertNull(dialog.step("FragmentUpdateInfoSuccess"))
    }

    @Test
    fun showDialogAsksToUpdateTheAccountThenCompletesTheLogin() {
        val me = player("an01")
        // For a logged-in session, showDialog first asks to update the account. Accepting it
        // completes the login with the session's email still empty.
        sdk.showDialog(me)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == s(R.string.dialog_update_account_message) }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("login.success an01"), received)
        assertEquals("", session!!.email)
    }

    @Test
    fun deleteUserChecksThePasswordDeletesAndLogsOut() {
        val me = player("an01")
        sdk.deleteUser()
        val intent = started()
        // This account has a password, so deletion starts at the password check.
        assertEquals("frag_delete_user_input_password", intent.getStringExtra("fragment_name"))
        val screen = open(intent)
        val check = screen.supportFragmentManager.findFragmentByTag("frag_delete_user_input_password") as RemoveUserFragment
        assertEquals("an01", check.text(R.id.edt_username))
        check.type(R.id.edt_password, "sai-mat-khau")
        check.click(R.id.btn_next)
        // The server's wrong-password message comes back in a dialog, which is dismissed before
        // the retry.
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == "Mật khẩu không đúng" }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        check.type(R.id.edt_password, "matkhau1")
        check.click(R.id.btn_next)
        // The info step is added under the tag "forgot_pw_local".
        waitFor { screen.supportFragmentManager.findFragmentByTag("forgot_pw_local")?.isResumed == true }
        val info = screen.supportFragmentManager.findFragmentByTag("forgot_pw_local") as AccountInfoFragment
        // With no email or phone, both fields show field_not_set.
        assertEquals(listOf(me.userId, "an01", s(R.string.field_not_set), s(R.string.field_not_set)),
            listOf(R.id.tv_user_id, R.id.tv_username, R.id.tv_email, R.id.tv_mobile).map { info.text(it) })
        info.click(R.id.btn_finish)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == "Tài khoản an01 đã được xóa" }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("logout.success"), received)
        // After deletion the activity finishes, the access token is emptied, and a new login for
        // the same name returns error_code 2.
        assertTrue(screen.isFinishing)
        assertEquals("", prefs.accessToken)
        assertEquals(2, call { l, e -> sdk.networkHelper!!.login(null, "an01", "matkhau1", l, e) }.getInt("error_code"))
    }

    @Test
    fun deleteUserWithoutAPasswordShowsTheInfoAndHandlesErrors() {
        // A guest has no password: straight to the info screen, and finish deletes it.
        val guest = logIn { l, e -> sdk.networkHelper!!.fastLogin(null, l, e) }
        sdk.deleteUser()
        val intent = started()
        assertEquals("frag_delete_user_info", intent.getStringExtra("fragment_name"))
        val screen = open(intent)
        val info = screen.supportFragmentManager.findFragmentByTag("frag_delete_user_info") as AccountInfoFragment
        // The guest screen lists user id, name and phone.
        assertEquals(listOf(guest.userId, guest.userName, s(R.string.field_not_set)), listOf(R.id.tv_user_id, R.id.tv_username, R.id.tv_mobile).map { info.text(it) })
        info.click(R.id.btn_finish)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() }?.endsWith("đã được xóa") == true }
        // getUserInfo returning error_code 2 confirms the guest no longer exists.
        assertEquals(2, call { l, e -> sdk.networkHelper!!.getUserInfo(null, guest.userName!!, l, e) }.getInt("error_code"))

        // A user the server doesn't know (the deleted guest), then no network.
        while (startedIntent() != null) continue
        sdk.deleteUser()
        // Deleting the guest again ends at the account-not-exist toast.
        waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.account_not_exist) }
        offline()
        sdk.deleteUser()
        assertEquals(s(R.string.network_error_message), ShadowToast.getTextOfLatestToast())
        // Offline, deleteUser only shows the toast and starts no activity.
        assertNull(startedIntent())
    }

    @Test
    fun deleteUserWithAPhoneConfirmsTheOtpSentToIt() {
        call { l, e -> sdk.networkHelper!!.registerMobile(null, "minh2026", "matkhau1", l, e) }
        // Confirming the phone with the code issued for this registration logs the account in.
        logIn { l, e -> sdk.networkHelper!!.confirmMobile(null, "minh2026", "matkhau1", "0912345678", server.otp("register", "minh2026"), l, e) }
        sdk.deleteUser()
        val screen = open(started())
        // Waits until R.id.container holds a resumed fragment of the given class, then returns it.
        fun step(kind: Class<*>): Fragment {
            waitFor { screen.supportFragmentManager.findFragmentById(R.id.container)?.let { kind.isInstance(it) && it.isResumed } == true }
            return screen.supportFragmentManager.findFragmentById(R.id.container)!!
        }
        step(RemoveUserFragment::class.java).type(R.id.edt_password, "matkhau1")
        step(RemoveUserFragment::class.java).click(R.id.btn_next)
        assertEquals("0912345678", step(AccountInfoFragment::class.java).text(R.id.tv_mobile))
        step(AccountInfoFragment::class.java).click(R.id.btn_finish)
        // With a phone on the account, finishing leads to a username step and then an OTP step
        // titled for account removal.
        step(ForgotPasswordFragment::class.java).type(R.id.edt_username, "minh2026")
        step(ForgotPasswordFragment::class.java).click(R.id.btn_next)
        val otpStep = step(ForgotPasswordOtpFragment::class.java)
        assertEquals(s(R.string.lbl_title_remove_user_s3), otpStep.text(R.id.title))

        val otp = server.otp("mobile", "minh2026")
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000".
        otpStep.type(R.id.edt_otp_full, if (otp == "000000") "111111" else "000000")
        otpStep.click(R.id.btn_next)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == "Mã OTP không đúng" }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        otpStep.type(R.id.edt_otp_full, otp)
        otpStep.click(R.id.btn_next)
        waitFor { dialog()?.let { shadowOf(it).message?.toString() } == "Tài khoản minh2026 đã được xóa" }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { received.isNotEmpty() }
        assertEquals(listOf("logout.success"), received)
        // Once the account is deleted, logging in with its old password returns error_code 2.
        assertEquals(2, call { l, e -> sdk.networkHelper!!.login(null, "minh2026", "matkhau1", l, e) }.getInt("error_code"))
    }
}
