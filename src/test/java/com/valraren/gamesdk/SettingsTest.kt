/*
 * Tests the SDK's preference setters, getDeviceID and avatarLink by writing values through the SDK
 * and reading them back through a freshly built SessionManager. reread drops both cached
 * singletons, so the values must come from the stored file and not from memory. The raw default
 * SharedPreferences are also inspected to show that neither keys nor values are kept as plain
 * text. CryptoUtils and two Parcelable types are checked on their own.
 */
package com.valraren.gamesdk

import android.os.Bundle
import android.os.Parcel
import android.preference.PreferenceManager
import com.brileren.internal.Coordinates
import com.brileren.internal.CryptoUtils
import com.brileren.internal.EncryptedPreferences
import com.brileren.internal.PlaceInfo
import com.brileren.internal.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 18: the preference setters, getDeviceID and avatarLink. */
class SettingsTest : SdkTest() {

    /** The preferences as a new SessionManager reads them back from the stored file. */
    private fun reread(): SessionManager {
        // Both the cached preferences and the SessionManager are cleared, so getInstance builds a
        // new manager from what is on disk.
        EncryptedPreferences.sharedPrefs = null
        SessionManager.instance = null
        return SessionManager.getInstance(game)
    }

    /**
     * Reads the sandbox key through the manager's prefs, because no getter for it is used here.
     */
    private fun SessionManager.sandboxKey() = prefs!!.getString("com.valraren.gamesdk.pref.sb_apikey", null)

    @Test
    fun settersKeepValuesEncryptedAcrossANewSessionManager() {
        sdk.setApiKeyPreference("key-1")
        sdk.setSandboxApiKeyPreference("sb-1")
        sdk.setRoleIDPreference("r1")
        sdk.setServerIDPreference("s1")
        sdk.setRoleNamePreference("Hero")
        sdk.setServiceIDPreference(7)
        sdk.setClientIp("10.0.0.2")
        sdk.setEnableLog(true)
        val raw = PreferenceManager.getDefaultSharedPreferences(game).all
        // No stored key contains "pref", and none of the plain values appear, so both keys and
        // values are stored in another form.
        assertTrue(raw.none { (key, value) -> key.contains("pref") || value in listOf("key-1", "r1", "Hero", "7", "true") })

        val again = reread()
        assertEquals(listOf("key-1", "sb-1", "r1", "s1", "Hero", "10.0.0.2"),
            listOf(again.apiKey, again.sandboxKey(), again.getRoleId(), again.getServerId(), again.getRoleName(), again.clientIp))
        assertEquals(7L, again.serviceId)
        assertTrue(again.isEnableLog)
        // The device id is the one SdkTest passed to init.
        assertEquals("device-1", sdk.getDeviceID(game))
        val opened = System.currentTimeMillis()
        sdk.preferenceHelper!!.saveTimeOpenApp()
        // Compared with >=, because the saved time is taken at or after opened.
        assertTrue(reread().timeOpenApp >= opened)
        // The avatar link is the server's base URL, then /avatar/, then the stored user id.
        assertEquals("${server.baseUrl()}/avatar/${again.userId}", sdk.avatarLink)
    }

    @Test
    fun emptyAndNullBranches() {
        sdk.setApiKeyPreference("key-1")
        sdk.setRoleIDPreference("r1")
        // null is stored as an empty string, as the reread below shows. It replaces the earlier
        // "key-1".
        sdk.setApiKeyPreference(null)
        sdk.setSandboxApiKeyPreference(null)
        sdk.setRoleIDPreference("")
        sdk.setServerIDPreference("")
        sdk.setRoleNamePreference("")
        val again = reread()
        // Every cleared or empty value reads back as "", including the sandbox key that was set to
        // null.
        assertEquals(listOf("", "", "", "", ""), listOf(again.apiKey, again.sandboxKey(), again.getRoleId(), again.getServerId(), again.getRoleName()))
        // With no context, getDeviceID returns "".
        assertEquals("", sdk.getDeviceID(null))

        // Without a preferenceHelper, setClientIp stores nothing, so a reread still shows the
        // default 127.0.0.1.
        sdk.preferenceHelper = null
        sdk.setClientIp("10.0.0.3")
        sdk.networkHelper = null
        // Without a networkHelper, avatarLink is "".
        assertEquals("", sdk.avatarLink)
        assertEquals("127.0.0.1", reread().clientIp)
    }

    @Test
    fun cryptoRoundTrip() {
        val secret = CryptoUtils.encrypt("Mật khẩu 1")!!
        assertNotEquals("Mật khẩu 1", secret)
        assertEquals("Mật khẩu 1", CryptoUtils.decrypt(secret))
        // Empty input gives an empty string and null gives null, in both directions, while text
        // that cannot be decrypted gives null.
        assertEquals("", CryptoUtils.encrypt(""))
        assertNull(CryptoUtils.encrypt(null))
        assertEquals("", CryptoUtils.decrypt(""))
        assertNull(CryptoUtils.decrypt("not a cipher text"))
    }

    @Test
    fun parcelablesComeBackFromAParcelledBundle() {
        val parcel = Parcel.obtain()
        // The bundle is written to a Parcel so both objects really go through their Parcelable
        // code and are not just kept as references.
        parcel.writeBundle(Bundle().apply {
            putParcelable("at", Coordinates().apply { latitude = 21.03; longitude = 105.85; altitude = 12.0 })
            putParcelable("place", PlaceInfo().apply { name = "Hồ Gươm"; address = "Hà Nội"; latitude = 21.03 })
        })
        // Rewinds the parcel before reading. The test's class loader lets the Coordinates and
        // PlaceInfo classes be found when unparcelling.
        parcel.setDataPosition(0)
        val back = parcel.readBundle(javaClass.classLoader)!!
        assertEquals(12.0, back.getParcelable<Coordinates>("at")!!.altitude, 0.0)
        assertEquals("Hà Nội", back.getParcelable<PlaceInfo>("place")!!.address)
    }
}
