/*
 * Forwards the result of a Facebook game request dialog to OnInviteFacebookListener, and reports a
 * cancel as an error with the text user_cancel.
 */
package com.brileren.internal

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.widget.GameRequestDialog
import com.valraren.gamesdk.callback.OnInviteFacebookListener

class FacebookInviteCallback(private val listener: OnInviteFacebookListener) :
  FacebookCallback<GameRequestDialog.Result> {
  override fun onCancel() {
      listener.onError("user_cancel")
  }

  override fun onError(error: FacebookException) {
    listener.onError(error.message)
  }

  override fun onSuccess(result: GameRequestDialog.Result) {
    // A success with no recipients calls neither listener method.
    if (result != null && result.requestRecipients.size > 0) {
        listener.onSuccess(result.requestId, result.requestRecipients.size)
    }
  }
}
