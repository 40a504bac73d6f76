/*
 * A dialog button handler for the reset-password screen that closes its activity with RESULT_OK
 * and opens AuthenActivity, passing AppConfig.loginMethods in the extras under the login-methods
 * key.
 */
package com.brileren.internal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.valraren.gamesdk.AuthenActivity

class AuthenRedirectListener(private val owner: ResetPasswordFragment) :
  DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    try {
      owner.activity!!.setResult(Activity.RESULT_OK)
      owner.activity!!.finish()
      val authIntent = Intent(owner.activity, AuthenActivity::class.java)
      // These flags reuse an AuthenActivity already in the task and clear the activities above it,
      // instead of stacking a new copy.
      authIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
      val args = Bundle()

      args.putStringArrayList("com.valraren.gamesdk.login.methods", AppConfig.loginMethods)

      authIntent.putExtras(args)
      owner.activity!!.startActivityForResult(authIntent, 10024)

    } catch (e: Exception) {
    }
  }
}
