/*
 * On a click, marks the hosting activity's result as OK, finishes it, then calls the SDK's
 * logout(true); an exception in any step ends the remaining steps.
 */
package com.brileren.internal

import android.app.Activity
import android.view.View
import com.valraren.gamesdk.core.SplayGameSDK

class AccountInfoLogoutListener(private val fragment: AccountInfoFragment) :
  ViewClickHandler {
  override fun onClick(v: View) {
    try {
      fragment.requireActivity().setResult(Activity.RESULT_OK)
      fragment.requireActivity().finish()
      SplayGameSDK.getInstance()!!.logout(true)
    } catch (e: Exception) {
    }
  }
}
