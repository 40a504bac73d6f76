/*
 * After a successful Facebook login, opens a game request dialog that invites only people who do
 * not yet use the app, and routes its result to inviteListener through FacebookInviteCallback. The
 * context must be an Activity or the cast throws. If the dialog cannot show this content, nothing
 * happens.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.share.model.GameRequestContent
import com.facebook.share.widget.GameRequestDialog
import com.valraren.gamesdk.callback.OnInviteFacebookListener
import com.valraren.gamesdk.core.SplayGameSDK

class FacebookInviteLoginCallback(
    val context: Context?,
    val inviteListener: OnInviteFacebookListener
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        val content = GameRequestContent.Builder()
            .setMessage("Mời bạn chơi game")
            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
            .build()
        val requestDialog = GameRequestDialog(context as Activity)
        if (requestDialog.canShow(content)) {
            // Registered before show(): an AndroidX activity's result goes to the CallbackManager
            // the dialog knows when it is shown.
            requestDialog.registerCallback(
                SplayGameSDK.callbackManager!!,
                FacebookInviteCallback(inviteListener)
            )
            requestDialog.show(content)
        }
    }

    /**
     * Login cancellation and login errors are not passed on to inviteListener.
     */
    override fun onCancel() {}
    override fun onError(error: FacebookException) {
    }
}
