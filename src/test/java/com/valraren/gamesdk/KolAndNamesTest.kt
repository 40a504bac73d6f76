package com.valraren.gamesdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.brileren.internal.ApiService
import com.brileren.internal.BadWordFilter
import com.brileren.internal.KolWebviewDialogFragment
import com.brileren.internal.KolWebviewFragment
import com.brileren.internal.SessionManager
import com.brileren.internal.SessionParser
import com.brileren.internal.WordFilter
import com.valraren.splay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 12 (KOL) and 14 (bad-word name checks). */
class KolAndNamesTest : SdkTest() {

    /** Urls of the SDK's requests as they are queued, and once their listeners have run. */
    private val sent = mutableListOf<String>()
    private val done = mutableListOf<String>()

    @Before
    fun watchRequestsAndEmptyFilter() {
        ApiService.requestQueue!!.addRequestEventListener { request, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent += request.url
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done += request.url
        }
        // EncryptedPreferences keeps the first test's store: start logged out. BadWordFilter is an
        // object: start with nothing loaded.
        SessionManager.getInstance(game).clearSession()
        BadWordFilter.wordFilter = WordFilter()
        BadWordFilter.regexPatterns = emptyList()
    }

    private fun logIn() {
        sdk.networkHelper!!.fastLogin("app-1", Response.Listener {
            SessionManager.getInstance(game).saveSession(SessionParser.parseSession(it)!!)
        }, Response.ErrorListener { })
        answered("account/fast-login")
    }

    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /** Waits until the SDK has handled the [count]th answer to [path]. */
    private fun answered(path: String, count: Int = 1) {
        waitFor { done.count { it.endsWith("/$path") } >= count }
    }

    private fun sendCode(dialog: AlertDialog, code: String) {
        dialog.findViewById<EditText>(R.id.edt_kol_code).setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun kolPopupSendsTheCodeAndThenTheSupportRequest() {
        logIn()
        sdk.checkShowPopupKOL()
        answered("kol/check")
        val dialog = latestDialog()!!
        assertEquals(game.getString(R.string.dialog_kol_input_title), shadowOf(dialog).title)
        sendCode(dialog, "KOL2026")
        answered("kol/support")
        assertFalse(dialog.isShowing)
        assertEquals(game.getString(R.string.code_kol_success), ShadowToast.getTextOfLatestToast())
        assertTrue(server.answered.containsAll(listOf("kol/input-code 200", "kol/token 200", "kol/support 200")))
    }

    @Test
    fun kolBranches() {
        // Not logged in: no check at all.
        sdk.checkShowPopupKOL()
        assertTrue(sent.none { "/kol/" in it })
        logIn()
        sdk.checkShowPopupKOL()
        answered("kol/check")
        val input = latestDialog()!!
        // A rejected and an empty code: the toast says so, the dialog stays for another try.
        for ((n, code) in listOf("NOPE", "").withIndex()) {
            ShadowToast.reset()
            sendCode(input, code)
            answered("kol/input-code", n + 1)
            assertEquals(game.getString(R.string.code_kol_invail), ShadowToast.getTextOfLatestToast())
            assertTrue(input.isShowing)
        }
        input.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(sent.none { it.endsWith("/kol/token") })
        // The check now fails with 1011 in its error body: the retry dialog, whose button reopens the input.
        sdk.checkShowPopupKOL()
        answered("kol/check", 2)
        val retry = latestDialog()!!
        assertEquals(game.getString(R.string.dialog_kol_retry_message), shadowOf(retry).message)
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(retry.isShowing)
        assertEquals(game.getString(R.string.dialog_kol_input_title), shadowOf(latestDialog()!!).title)
        sendCode(latestDialog()!!, "VALRAREN")
        answered("kol/support")
        // With a code entered the check answers 1000: no dialog.
        ShadowAlertDialog.reset()
        sdk.checkShowPopupKOL()
        answered("kol/check", 3)
        assertNull(latestDialog())
    }

    @Test
    fun kolListOpensTheKolWebDialogOnlyWhenOneExists() {
        logIn()
        sdk.showListKOL()
        answered("kol/list")
        assertNull(startedIntent())
        SessionManager.getInstance(game).inputCode = "KOL2026"
        sdk.networkHelper!!.sendInputCode(Response.Listener { }, Response.ErrorListener { })
        answered("kol/input-code")
        sdk.showListKOL()
        answered("kol/list", 2)
        val intent = startedIntent()!!
        assertEquals("frag_dialog_kol", intent.getStringExtra("fragment_name"))
        val screen = Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val kol = screen.supportFragmentManager.findFragmentByTag("KolWebviewDialogFragment") as KolWebviewDialogFragment
        assertTrue(kol.dialog!!.isShowing)
        val page = kol.childFragmentManager.findFragmentByTag("FragmentWebviewXsolla") as KolWebviewFragment
        // Its close button closes the dialog and the SDK screen.
        page.requireView().findViewById<View>(R.id.btn_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(kol.dialog == null || !kol.dialog!!.isShowing)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun namesAreCheckedAndFilteredWithTheShippedList() {
        sdk.setBadWord()
        waitFor { BadWordFilter.wordFilter.root.cache.isNotEmpty() }
        assertTrue(sdk.validateName("Hiệp Sĩ Rồng"))
        listOf(null, "", "   ", "thằng chó", "ĐỊT", "ThaMotherfuckerX").forEach { assertFalse(it, sdk.validateName(it)) }
        assertEquals("đồ ******", sdk.filterBadWords("đồ chó đẻ"))
        assertEquals("", sdk.filterBadWords(null))
        assertEquals("  ", sdk.filterBadWords("  "))
        assertEquals("đĩa nhạc", sdk.filterBadWords("đĩa nhạc"))
    }

    @Test
    fun filterRules() {
        // Nothing loaded: the text comes back as given, not even normalized.
        val decomposed = "đi\u0323t"
        assertEquals(decomposed, sdk.filterBadWords(decomposed))
        BadWordFilter.wordFilter = WordFilter().apply { listOf("x", "abc", "cde", "địt").forEach { addWord(it) } }
        BadWordFilter.regexPatterns = listOf(Regex("\\b(đĩ|dm)\\b"))
        // One-letter words never count; words count inside longer words.
        assertTrue(sdk.validateName("xx"))
        assertEquals("xx", sdk.filterBadWords("xx"))
        assertFalse(sdk.validateName("zzabczz"))
        assertEquals("zz***zz", sdk.filterBadWords("zzabczz"))
        // Overlapping and touching matches are masked as one run.
        assertEquals("z*****z ******", sdk.filterBadWords("zabcdez abcabc"))
        // Regex patterns: whole words only, also next to a word match.
        assertEquals("con ** đĩa dmx **", sdk.filterBadWords("con đĩ đĩa dmx dm"))
        assertEquals("***-**", sdk.filterBadWords("abc-dm"))
        assertFalse(sdk.validateName("Con Đĩ"))
        assertTrue(sdk.validateName("đĩa"))
        // Case is ignored and kept in what is not masked; decomposed accents match after normalize,
        // but accents are not dropped.
        assertEquals("***X ***", sdk.filterBadWords("ABCX ĐỊT"))
        assertEquals("***", sdk.filterBadWords(decomposed))
        assertFalse(sdk.validateName(decomposed))
        assertTrue(sdk.validateName("dit"))
    }
}
