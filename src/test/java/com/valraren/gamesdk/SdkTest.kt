package com.valraren.gamesdk

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brileren.internal.ApiService
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.brileren.internal.EncryptedPreferences
import com.brileren.internal.ImageLoaderSingleton
import com.brileren.internal.SessionManager
import com.valraren.backend.BackendServer
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.core.SplayReceiver
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.models.SplayTransResult
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What every test starts from: the backend stand-in on a free port, named by the host app's
 * meta-data, and a game activity that has called SplayGameSDK.init with a SplayReceiver registered.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: BackendServer
    lateinit var game: FragmentActivity
    lateinit var sdk: SplayGameSDK
    /** What the game's SplayReceiver got, one line each. */
    val received = mutableListOf<String>()
    var session: SplaySession? = null

    @Before
    fun startGame() {
        server = BackendServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply {
                putString("com.valraren.gamesdk.API_URL", server.baseUrl())
                // A game's merged manifest carries play-services' version, which Google sign-out checks.
                putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
            }
        SplayGameSDK.instance = null
        SessionManager.instance = null
        EncryptedPreferences.sharedPrefs = null
        ApiService.instance = null
        ImageLoaderSingleton.instance = null
        game = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val filter = IntentFilter()
        listOf("login.success", "login.error", "login.cancel", "logout.success", "logout.error", "purchase.finished")
            .forEach { filter.addAction("com.brileren.$it") }
        LocalBroadcastManager.getInstance(game).registerReceiver(object : SplayReceiver() {
            override fun onLoginSuccess(session: SplaySession?) { this@SdkTest.session = session; received += "login.success ${session?.userName}" }
            override fun onLoginError(error: String?) { received += "login.error $error" }
            override fun onLoginCancel() { received += "login.cancel" }
            override fun onLogoutSuccess() { received += "logout.success" }
            override fun onLogoutError(error: String?) { received += "logout.error $error" }
            override fun onPurchaseFinished(error: String?, result: SplayTransResult?) { received += "purchase.finished $error ${result?.status}" }
        }, filter)
        sdk = SplayGameSDK.init(game, "app-1", "device-1")!!
        waitFor { sdk.configuration != null }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper (where Volley delivers) until [done] holds, for at most five seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The activity the game was asked to start, if any. */
    fun startedIntent(from: Activity = game): Intent? = shadowOf(from).nextStartedActivity

    /**
     * The game's manifest names its Facebook app (as a game offering Facebook does) and, merged from
     * facebook-common, FacebookActivity; the SDK initialises Facebook from it. Facebook's background
     * work is dropped (no servers here).
     */
    fun withFacebookApp() {
        val info = shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName)
        info.applicationInfo.metaData.putString("com.facebook.sdk.ApplicationId", "1234567890")
        info.applicationInfo.metaData.putString("com.facebook.sdk.ClientToken", "client-token")
        shadowOf(game.packageManager).addOrUpdateActivity(android.content.pm.ActivityInfo().apply {
            name = "com.facebook.FacebookActivity"; packageName = game.packageName
        })
        shadowOf(game.application).grantPermissions(android.Manifest.permission.INTERNET)
        com.facebook.FacebookSdk.setExecutor { }
        sdk.trackFBInstall(game)
        check(com.facebook.FacebookSdk.isInitialized())
    }
}
