package com.valraren.gamesdk

import android.content.pm.PackageManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScratchT5Test : SdkTest() {
    @Test
    fun scratch() {
        game.packageManager.getApplicationInfo(game.packageName, PackageManager.GET_META_DATA).metaData
            .putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        println("T5 A " + game.packageManager.getApplicationInfo(game.packageName, PackageManager.GET_META_DATA).metaData.keySet())
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo.metaData
            .putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        println("T5 B " + game.packageManager.getApplicationInfo(game.packageName, PackageManager.GET_META_DATA).metaData.keySet())
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
            val client = GoogleSignIn.getClient(game, gso)
            println("T5 client ok")
            client.signOut()
            println("T5 signOut ok")
        } catch (e: Throwable) {
            println("T5 EXC"); e.printStackTrace(System.out)
        }
    }
}
