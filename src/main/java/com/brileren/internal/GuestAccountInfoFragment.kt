/*
 * Shows a guest account's user id and username, read from the fragment arguments, with mobile and
 * email marked as not set. The finish button replaces the container's content with a
 * LockedAccountDialog. It is limited to one accepted click per second through the requestTimestamp
 * field, and faster clicks only show a toast. The close button ends the whole host activity with
 * RESULT_OK.
 */
package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.valraren.splay.R

class GuestAccountInfoFragment : BaseFragment(), View.OnClickListener {

    var finishButton: Button? = null
    var username: String? = null
    var userId: String? = null
    var userIdView: TextView? = null
    var usernameView: TextView? = null
    var mobileView: TextView? = null
    var emailView: TextView? = null
    var argumentsBundle: Bundle? = null
    var closeButton: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_guest_login_info, container, false)

        // Either key may be missing; that value then stays null and its text view shows nothing.
        if (arguments != null) {
            argumentsBundle = arguments
            if (argumentsBundle!!.containsKey("com.valraren.gamesdk.user_name"))
                 username = argumentsBundle!!.getString("com.valraren.gamesdk.user_name")

            if (argumentsBundle!!.containsKey("com.valraren.gamesdk.user_id"))
                 userId = argumentsBundle!!.getString("com.valraren.gamesdk.user_id")
        }

        userIdView = rootView!!.findViewById<TextView>(R.id.tv_user_id)
        usernameView = rootView!!.findViewById<TextView>(R.id.tv_username)
        mobileView = rootView!!.findViewById<TextView>(R.id.tv_mobile)
        emailView = rootView!!.findViewById<TextView>(R.id.tv_email)

        userIdView!!.setText(userId)
        usernameView!!.setText(username)
        mobileView!!.setText(getText(R.string.field_not_set))
        emailView!!.setText(getText(R.string.field_not_set))

        finishButton = rootView!!.findViewById<Button>(R.id.btn_finish)
        closeButton = rootView!!.findViewById<ImageButton>(R.id.btn_close)

        finishButton!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        return rootView
    }

    override fun setupViews() {
        setTitleText(getString(R.string.lbl_account_info))
    }

    override fun initData() {
        // hostContext must be an Activity or null, or this cast throws.
        Analytics.logScreen(hostContext as Activity?, "guest_account_info")
    }

    override fun onClick(view: View) {
        when (view.id){
            R.id.btn_finish -> {
                // Show Account Login Fragment
                if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
                    // The timestamp is stamped before navigating, so a second tap within the next
                    // second is rejected.
                    requestTimestamp = SystemClock.elapsedRealtime()
                    val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
                    val transaction: FragmentTransaction = fragmentManager.beginTransaction()
                    val fragment = LockedAccountDialog()

                    // replace removes whatever fragment is in R.id.container, this one included,
                    // and nothing is added to the back stack.
                    transaction.replace(R.id.container, fragment).commit()
                } else {
                    ToastUtils.showToast(hostContext!!, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
                }
            }

            R.id.btn_close -> {
                // This closes the whole host activity, not just this fragment, and reports
                // RESULT_OK to whoever started it.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
    }
}
