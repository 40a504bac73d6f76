/*
 * Shows a newly registered account's username, with mobile and email marked as not set. The finish
 * button completes login: it saves the session from the arguments, broadcasts login success with
 * that session, runs the shared login-success handling and ends the host activity with RESULT_OK.
 * The session is read in onCreate and must be present before finish is pressed. Every click first
 * goes through a one-second debounce on requestTimestamp before the view id is checked.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R

class RegisterSuccessFragment : BaseFragment(), View.OnClickListener {

    var finishButton: Button? = null
    var username: String? = null
    var usernameView: TextView? = null
    var mobileView: TextView? = null
    var emailView: TextView? = null
    var argumentsBundle: Bundle? = null

    var session: SplaySession? = null
    var closeButton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments, and the finish click needs the
        // session found here to be non-null.
        session = requireArguments().getParcelable<SplaySession>("com.valraren.gamesdk.user")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_register_success, container, false)

        // The username comes from its own argument key, separate from the session; without that
        // key the field stays empty.
        if (arguments != null) {
            argumentsBundle = arguments
            if (argumentsBundle!!.containsKey("com.valraren.gamesdk.user_name"))
                username = argumentsBundle!!.getString("com.valraren.gamesdk.user_name")
        }

        usernameView = rootView!!.findViewById<TextView>(R.id.tv_username)
        mobileView = rootView!!.findViewById<TextView>(R.id.tv_mobile)
        emailView = rootView!!.findViewById<TextView>(R.id.tv_email)

        usernameView!!.setText(username)
        mobileView!!.setText(getText(R.string.field_not_set))
        emailView!!.setText(getText(R.string.field_not_set))

        finishButton = rootView!!.findViewById<Button>(R.id.btn_finish)
        closeButton = rootView!!.findViewById<ImageButton>(R.id.btn_close)
        // INVISIBLE keeps the button's space in the layout, and an invisible view receives no
        // touches.
        closeButton!!.visibility = View.INVISIBLE

        finishButton!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)

        return rootView
    }

    override fun setupViews() {
        setTitleText(getString(R.string.register_account))
    }

    override fun initData() {
        Analytics.logScreen(
hostContext as Activity?, "register_success")
    }

    override fun onClick(view: View) {
        // The timestamp updates before the view id is checked, so a click on an id the when does
        // not match still starts a new one-second window.
        if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
            requestTimestamp = SystemClock.elapsedRealtime()

            when (view.id) {
                R.id.btn_finish -> {

                    //Send broadcast login success
                    val broadcastIntent = Intent("com.brileren.login.success")
                    val bundle = Bundle()
                    bundle.putParcelable("com.valraren.gamesdk.user", session)
                    // The session is saved before the broadcast is sent and before the activity
                    // finishes.
                    dataManager!!.saveSession(session!!)
                    broadcastIntent.putExtras(bundle)

                    LocalBroadcastManager.getInstance(hostContext).sendBroadcast(broadcastIntent)

                    AppUtils.handleLoginSuccess(hostContext, session!!.userName)

                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
                R.id.btn_back -> {
                    // This pops the fragment manager's last back-stack entry instead of finishing
                    // the activity.
                    requireFragmentManager().popBackStack()
                }
            }
        } else {
            ToastUtils.showToast(hostContext!!, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
        }
    }
}
