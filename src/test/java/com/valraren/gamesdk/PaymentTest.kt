/*
 * Tests buyInAppItem and the PurchaseFragment it opens. Play Billing's callbacks are called by
 * hand with built BillingResult and Purchase objects, because no store answers in this
 * environment. logIn drives the real login screen and clears received. openPayment turns the
 * game's started intent into the payment screen. The results are read from the purchase.finished
 * broadcast, the dialogs, and the analytics lines logged through ShadowLog. The last test follows
 * a consumed purchase into the sync at the next two logins.
 */
package com.valraren.gamesdk

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.volley.Response
import com.brileren.internal.BillingSetupListener
import com.brileren.internal.ConsumeResponseHandler
import com.brileren.internal.PurchaseFragment
import com.valraren.splay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 9: buyInAppItem → PurchaseFragment with Play Billing (absent here), and the purchase sync after login. */
class PaymentTest : SdkTest() {

    /** Logs in on the SDK's login screen: [username] (registered on the stand-in first) or a guest when null. */
    private fun logIn(username: String?) {
        // A named account is registered first so that the login with "secret1" below can succeed.
        if (username != null) {
            var registered = false
            sdk.networkHelper!!.registerAccount(username, "secret1", "secret1", Response.Listener { registered = true }, Response.ErrorListener { })
            // An error from registration is ignored and leaves registered false, so this wait
            // would time out instead of going on.
            waitFor { registered }
        }
        // Built without an intent, AuthenActivity shows its login form.
        val screen = Robolectric.buildActivity(AuthenActivity::class.java).setup().get()
        // Robolectric's clock starts near zero: move it past the screens' click guards (1 s, 3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        if (username == null) {
            // With no username, the guest (fast login) button is used.
            screen.findViewById<View>(R.id.btn_fast_login).performClick()
        } else {
            screen.findViewById<EditText>(R.id.edt_username).setText(username)
            screen.findViewById<EditText>(R.id.edt_password).setText("secret1")
            screen.findViewById<View>(R.id.btn_login).performClick()
        }
        // On each poll, any showing dialog's positive button is pressed before checking for
        // login.success, so a prompt that appears in between does not block the login.
        waitFor {
            // An account without a phone and an email is asked to update it first.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            received.any { it.startsWith("login.success") }
        }
        // Each test starts its assertions with only its own broadcasts in received.
        received.clear()
    }

    /** buyInAppItem from the game, then the payment screen it asked for. */
    private fun openPayment(productId: String): Pair<AuthenActivity, PurchaseFragment> {
        // startedIntent()!! requires buyInAppItem to have asked for a screen. The payment screen
        // is built from that intent and its frag_payment extra.
        sdk.buyInAppItem(productId, "order-1")
        val screen = Robolectric.buildActivity(AuthenActivity::class.java, startedIntent()!!).setup().get()
        // Lets the fragment transaction commit before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        return screen to screen.supportFragmentManager.findFragmentByTag("frag_payment") as PurchaseFragment
    }

    /** What Play Billing would answer once connected; the Play Store itself is absent here. */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /**
     * The productId matches the item bought in these tests, and purchaseToken "token-1" is the
     * token later passed to ConsumeResponseHandler.
     */
    private fun purchase() = Purchase(
        """{"orderId":"GPA.3301-0001","packageName":"com.valraren.splay","productId":"com.game.kc20",""" +
            """"purchaseTime":1765843200000,"purchaseState":0,"purchaseToken":"token-1","quantity":1}""", "signature")

    @Test
    fun buyInAppItemDebouncesClicksAndBlocksGuests() {
        logIn("player1")
        // Each extra passes a buyInAppItem argument or the fragment name through to
        // AuthenActivity.
        sdk.buyInAppItem("com.game.kc20", "order-1")
        val extras = startedIntent()!!.extras!!
        assertEquals("frag_payment", extras.getString("fragment_name"))
        assertEquals("com.game.kc20", extras.getString("product_id"))
        assertEquals("order-1", extras.getString("order_id"))

        // A second call right after the first starts nothing and shows the click-too-fast toast.
        // The first intent was already consumed by startedIntent above.
        sdk.buyInAppItem("com.game.kc20", "order-2")
        assertNull(startedIntent())
        assertEquals(game.getString(R.string.message_click_too_fast), ShadowToast.getTextOfLatestToast())

        // Logging in as a guest replaces the saved session, and guests get the payment-blocked
        // dialog instead of a screen.
        logIn(null)
        sdk.buyInAppItem("com.game.kc20", "order-3")
        assertNull(startedIntent())
        assertEquals(game.getString(R.string.dialog_payment_blocked_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun withoutPlayStoreThePaymentWaitsAndAnUnconsumedPurchaseEndsUnpaid() {
        logIn("player1")
        val (screen, fragment) = openPayment("com.game.kc20")
        // There is no event to wait for here, so the looper runs 20 times with 20 ms sleeps, which
        // gives the billing connection about 400 ms to answer.
        for (i in 1..20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // Billing answered unavailable, which BillingSetupListener ignores: the loading dialog stays, nothing is broadcast.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        assertEquals(listOf<String>(), received)

        // A purchase update can't be consumed without the store: it is not logged, the game hears it failed.
        val field = PurchaseFragment::class.java.getDeclaredField("purchaseListener").apply { isAccessible = true }
        (field.get(fragment) as PurchasesUpdatedListener).onPurchasesUpdated(ok(), listOf(purchase()))
        waitFor { received.isNotEmpty() }
        // The error carries the SERVICE_DISCONNECTED code, and the result status is null.
        assertEquals(listOf("purchase.finished error_config ${BillingResponseCode.SERVICE_DISCONNECTED} null"), received)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUnknownProductEndsInItsErrorMessage() {
        logIn("player1")
        val (screen, fragment) = openPayment("com.game.unknown")
        // Reports a successful billing setup by hand. The unknown product id then ends the flow
        // with wrong_config_or_invalid_item and finishes the screen.
        BillingSetupListener(fragment).onBillingSetupFinished(ok())
        waitFor { received.isNotEmpty() }
        assertEquals("purchase.finished error_config wrong_config_or_invalid_item null", received[0])
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aConsumedPurchaseIsLoggedBroadcastAndSyncedAtTheNextLogin() {
        logIn("player1")
        val (screen, fragment) = openPayment("com.game.kc20")
        BillingSetupListener(fragment).onBillingSetupFinished(ok())
        // selectedItem is filled once the setup finds the requested product, and only then is the
        // consume reported.
        waitFor { fragment.selectedItem != null }
        // The consume answer is reported OK for the purchase's own token.
        ConsumeResponseHandler(fragment, purchase()).onConsumeResponse(ok(), "token-1")
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(game.getString(R.string.ggplay_payment_success), shadowOf(dialog).message.toString())
        // The broadcast is checked only after the success dialog's button is pressed and the
        // looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One broadcast only, with a null error and a true status.
        assertEquals(listOf("purchase.finished null true"), received)
        assertTrue(screen.isFinishing)

        // The next login fetches the server's log of this purchase, reports it and saves it as synced.
        sdk.showLoginForm()
        waitFor { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("logEvent api_save_w_purchases") } }
        val purchases = ShadowLog.getLogsForTag("AppsFlyerLib").filter { it.msg.startsWith("logEvent af_purchase") }
        // Exactly one af_purchase is reported, and it names the product.
        assertEquals(1, purchases.size)
        assertTrue(purchases[0].msg, purchases[0].msg.contains("af_content_id=com.game.kc20"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").last { it.msg.startsWith("logEvent api_save_w_purchases") }.msg.contains("action=success"))
        // A second login must not report the purchase again. After two login.success lines the
        // af_purchase count is still 1, because the purchase was saved as synced.
        sdk.showLoginForm()
        waitFor { received.count { it.startsWith("login.success") } == 2 }
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyerLib").count { it.msg.startsWith("logEvent af_purchase") })
    }
}
