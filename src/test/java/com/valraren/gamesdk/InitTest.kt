/*
 * Tests SDK init: the helpers it sets up, the server config parsed into AppConfig and cached on
 * disk, the fallback when the server is down, offline init, one payment parsing case and saving
 * the language. Each test starts from the init done by SdkTest against the test server and then
 * changes one thing.
 */
package com.valraren.gamesdk

import android.content.Context
import android.net.ConnectivityManager
import com.brileren.internal.ActivityTracker
import com.brileren.internal.AppConfig
import com.brileren.internal.ConfigParser
import com.brileren.internal.LanguageUtils
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class InitTest : SdkTest() {
    @Test
    fun initSetsHelpersAndLoadsTheServerConfig() {
        assertNotNull(sdk.networkHelper)
        assertNotNull(sdk.preferenceHelper)
        assertEquals(server.baseUrl(), sdk.networkHelper!!.baseUrl)
        assertTrue(AppConfig.loginMethods!!.contains("LOGIN_SCOIN"))
        assertEquals(listOf("USERNAME", "MOBILE"), AppConfig.registerMethods)
        assertEquals("GOOGLE_PLAY", AppConfig.paymentMethods!!.single().method)
        assertEquals(2, AppConfig.paymentMethods!!.single().options!!.single().amounts!!.size)
        assertEquals("https://example.invalid/privacy-vi", sdk.preferenceHelper!!.privacyUrlVietnamese)
        // Kept encrypted: the cache is not the server's plain JSON.
        assertFalse(game.getFileStreamPath("config.sdk").readText().contains("LOGIN_SCOIN"))
    }

    @Test
    fun whenTheServerFailsTheCachedConfigIsUsedElseLoginScoinOnly() {
        server.stop()
        // Clearing both the login methods and the configuration means the later wait ends only
        // when loadConfig has produced new values.
        AppConfig.loginMethods = null
        sdk.configuration = null
        sdk.loadConfig()
        waitFor { sdk.configuration != null }
        assertEquals(listOf("LOGIN_SCOIN", "GUEST", "GOOGLE", "FACEBOOK"), AppConfig.loginMethods)

        // Once the cache file is deleted, with the server still down, only LOGIN_SCOIN is left as
        // a login method.
        assertTrue(game.getFileStreamPath("config.sdk").delete())
        sdk.configuration = null
        sdk.loadConfig()
        waitFor { sdk.configuration != null }
        assertEquals(listOf("LOGIN_SCOIN"), AppConfig.loginMethods)
    }

    @Test
    fun offlineInitShowsTheToastAndTellsTheTracker() {
        // Having no active network makes init show the network-error toast and set the tracker's
        // config state to "unavailable".
        shadowOf(game.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        SplayGameSDK.init(game, "app-1", "device-1")
        assertEquals(game.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast())
        assertEquals("unavailable", ActivityTracker.configState)
    }

    @Test
    fun aPaymentOptionWithoutAmountsHasNone() {
        ConfigParser.parseConfiguration(game, JSONObject("""{"paymentMethods":[{"method":"GOOGLE_PLAY","options":[{"currency":"VND"}]}]}"""))
        // An option without an amounts array gets an empty list, not null.
        assertEquals(0, AppConfig.paymentMethods!!.single().options!!.single().amounts!!.size)
    }

    @Test
    fun theSavedLanguageIsTheContextsOwn() {
        LanguageUtils.saveLanguage(game, "vi")
        // Saving a language changes the locale of the context that was passed in.
        assertEquals("vi", game.resources.configuration.locales[0].language)
    }
}
