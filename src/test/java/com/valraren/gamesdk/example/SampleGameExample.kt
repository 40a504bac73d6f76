/*
 * Points the SDK at a local backend through the app's meta-data, registers player1 there, then
 * starts SampleGameActivity, whose onCreate asks the SDK for its login form. Robolectric only
 * records the screen the SDK starts for a result, so the test builds AuthenActivity itself from
 * that intent, finds the login fragment inside it, fills in the account and taps log in. Once the
 * screen is finishing, its result code and intent are handed back to the game, whose
 * onActivityResult gives them to the SDK. The update-account dialog that follows is then answered.
 */
package com.valraren.gamesdk.example

import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.valraren.backend.BackendServer
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.example.SampleGameActivity.Companion.say
import com.valraren.splay.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: a game (SampleGameActivity) inits the SDK and asks for the login form, against the
 * backend stand-in, under Robolectric; the player logs in on the screen the SDK shows with an
 * account registered on the stand-in. Prints what the SDK did. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class SampleGameExample {
    /**
     * JUnit builds a fresh instance for each test, so each run gets its own server, stopped in
     * stopServer.
     */
    private val server = BackendServer.start(0)

    @After
    fun stopServer() = server.stop()

    @Test
    fun gameInitsTheSdkAndLogsInThroughItsLoginForm() {
        // The host app's manifest meta-data names the SDK's server.
        val app = RuntimeEnvironment.getApplication()
        // Replaces the app's whole meta-data Bundle, leaving the API_URL entry as its only key.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("com.valraren.gamesdk.API_URL", server.baseUrl()) }
        registerPlayer1(server)

        val game = Robolectric.buildActivity(SampleGameActivity::class.java).setup().get()
        // waitFor keeps idling the main looper until the SDK's startActivityForResult is recorded,
        // failing after ten seconds.
        val started = waitFor { shadowOf(game).nextStartedActivityForResult }
        say("the SDK started ${started.intent.component!!.shortClassName} (request ${started.requestCode}), login methods "
                + started.intent.getStringArrayListExtra("com.valraren.gamesdk.login.methods"))

        val screen = Robolectric.buildActivity(AuthenActivity::class.java, started.intent).setup().get()
        val authen = screen.supportFragmentManager.findFragmentById(R.id.container)!!
        // The login fragment is added to the child manager later than its parent, so it is polled
        // for rather than read at once.
        val login = waitFor { authen.childFragmentManager.findFragmentById(R.id.container_1) }
        val tabs = authen.requireView().findViewById<TabLayout>(R.id.tabs)
        say("screen: ${name(authen)} with tabs ${(0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text }}, showing ${name(login)}")

        // Runs the main looper two seconds forward, so anything the screen posts for that span has
        // run before the fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        login.requireView().findViewById<EditText>(R.id.edt_username).setText("player1")
        login.requireView().findViewById<EditText>(R.id.edt_password).setText("secret1")
        say("the player types player1 / secret1 and taps " + login.requireView().findViewById<android.widget.Button>(R.id.btn_login).text)
        login.requireView().findViewById<android.view.View>(R.id.btn_login).performClick()
        // takeIf turns false into null, so waitFor keeps polling until the screen has called
        // finish.
        waitFor { screen.isFinishing.takeIf { it } }
        // Delivers the screen's result to the game as the answer to the recorded request, which
        // reaches SampleGameActivity.onActivityResult.
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        tapUpdateAccount(::say)
    }

    /**
     * For example a fragment of class LoginFragment added with tag "login" prints as LoginFragment
     * (tag "login").
     */
    private fun name(fragment: Fragment) = "${fragment.javaClass.simpleName} (tag \"${fragment.tag}\")"
}
