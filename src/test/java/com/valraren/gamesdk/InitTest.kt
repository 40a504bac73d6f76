package com.valraren.gamesdk

import com.brileren.internal.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InitTest : SdkTest() {
    @Test
    fun initSetsHelpersAndLoadsTheServerConfig() {
        assertNotNull(sdk.networkHelper)
        assertNotNull(sdk.preferenceHelper)
        assertEquals(server.baseUrl(), sdk.networkHelper!!.baseUrl)
        assertTrue(AppConfig.loginMethods!!.contains("LOGIN_SCOIN"))
        assertTrue(game.getFileStreamPath("config.sdk").exists())
    }
}
