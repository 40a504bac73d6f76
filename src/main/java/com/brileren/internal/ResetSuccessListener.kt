/*
 * Handles the confirm button of the reset-success dialog. It dismisses the dialog, sets RESULT_OK
 * on the fragment's activity, finishes the host activity and starts AuthenActivity with request
 * code 10024, passing the fragment's items under the login-methods key. getItems is read while
 * holding the fragment's monitor. An exception in these steps is swallowed, so the remaining steps
 * are skipped silently.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import com.valraren.gamesdk.AuthenActivity

class ResetSuccessListener(val fragment: ResetPasswordFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        try {
            val activity = fragment.requireActivity()
            activity.setResult(Activity.RESULT_OK)
            val context = fragment.hostContext as Activity?
            context!!.finish()
            val intent = Intent(fragment.hostContext, AuthenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val bundle = Bundle()
            val items: ArrayList<String>?
            synchronized(fragment) {
                items = fragment.getItems()

            }

            bundle.putStringArrayList("com.valraren.gamesdk.login.methods", items)
            intent.putExtras(bundle)
            (fragment.hostContext as Activity).startActivityForResult(intent, 10024)
            dialog.dismiss()
        } catch (ehe: Exception) {
            // Nothing
        }

    }
}
