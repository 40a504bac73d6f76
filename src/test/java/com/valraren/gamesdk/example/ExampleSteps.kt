package com.valraren.gamesdk.example

import android.content.DialogInterface
import android.os.Looper
import com.valraren.backend.BackendServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL

/** Runs the main looper (where the SDK's and the framework's answers arrive) until [value] gives something, for at most ten seconds. */
internal fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A player signed up earlier (on another device): player1 / secret1 on the stand-in. */
internal fun registerPlayer1(server: BackendServer) {
    val connection = URL(server.baseUrl() + "/account/register").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("api_key=sample-app&username=player1&password=secret1&confirm_password=secret1".toByteArray()) }
    connection.inputStream.use { it.readBytes() }
}

/** player1 has no phone and no email: after the login the SDK asks the player to update the account, and the player taps its button. */
internal fun tapUpdateAccount(say: (String) -> Unit) {
    val update = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
    say("the SDK shows \"${shadowOf(update).message}\"; the player taps ${update.getButton(DialogInterface.BUTTON_POSITIVE).text}")
    update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
