/*
 * Lets the user enter a username and password, send a login request and, on success, save the
 * session and open the account info screen. onCreateView inflates the layout, keeps the two input
 * fields and wires both buttons to onClick. setupViews then prefills the username from
 * dataManager, so it relies on onCreateView having set usernameInput. The next button throttles
 * taps, shows loading and calls networkHelper.login. The success listener from requestHandler
 * hands the JSON to handleLoginResponse, which either swaps in AccountInfoFragment or shows an
 * error dialog.
 */
package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R
import org.json.JSONObject

/**
 * Remove account UI
 * The user signs in with username and password; on success the account info screen is opened.
 * */

class RemoveUserFragment : BaseFragment(), View.OnClickListener {
    
    var usernameInput: TextInputEditText? = null
    var passwordInput: TextInputEditText? = null

    /**
     * Wraps handleLoginResponse in a Volley listener, with this fragment passed as host.
     */
    fun requestHandler(apiName: String): Response.Listener<JSONObject> {
        return Response.Listener { response -> handleLoginResponse(this, response) }
    }

    override fun initData() {

    }

    override fun setupViews() {

        usernameInput!!.setText(dataManager!!.username.toString())
        setTitleText(getString(R.string.lbl_title_remove_user))

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }

            R.id.btn_next -> {
                // Check button isn't press too quick
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // Taps closer than 1000 ms apart are rejected without moving the timestamp. For
                // example, if the last request started at 5000 and the user taps at 5600, the
                // distance is 600 and only a toast appears. A tap at 6200 gives a distance of 1200
                // and becomes the new timestamp.
                val distance = elapsedRealtime - requestTimestamp
                if (distance < 1000) {
                    ToastUtils.showToast(hostContext!!, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
                    return
                } else {
                    requestTimestamp = SystemClock.elapsedRealtime()
                }

                // Loading is shown before the network check, so the offline branch must dismiss it
                // itself.
                showLoading("", true)
                // Check network connection
                if (AppUtils.isNetworkConnected(activity)) {
                    // Only the username is trimmed of leading and trailing characters up to a
                    // space; the password is sent exactly as typed.
                    val username = usernameInput!!.text.toString().trim { it <= ' ' }
                    val password = passwordInput!!.text.toString()
                    networkHelper!!.login(clientId, username, password,
                            requestHandler("splay_account"),
                            createErrorListener("api_splay_login", getString(R.string.maintain_error_message)))
                } else {
                    dismissLoading()
                    Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remove_user, container, false).apply {
            // The inflated view is stored in the inherited rootView before being returned.
            this@RemoveUserFragment.rootView = this

            val next = findViewById<Button>(R.id.btn_next)
            val close = findViewById<ImageButton>(R.id.btn_close)
            usernameInput = findViewById(R.id.edt_username)
            passwordInput = findViewById(R.id.edt_password)

            next.setOnClickListener(this@RemoveUserFragment)
            close.setOnClickListener(this@RemoveUserFragment)
        }
    }

    companion object {
        fun handleLoginResponse(host: RemoveUserFragment, response: JSONObject) {
            host.logger!!.log(response.toString())
            // Loading is dismissed before parsing, so it is gone whichever branch follows,
            // including the exception path.
            host.dismissLoading()

            try {
                // The opt calls give false or 0 for missing keys, so a missing error_code counts
                // as success but a missing status does not.
                val status = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                val firstLogin = response.optInt("first_login")

                if (status && errorCode == 0) {
                    // If parseSession returns null, !! throws here, and the catch below handles it.
                    val session = SessionParser.parseSession(response)!!

                    if (session != null) {
                        host.dataManager!!.saveSession(session)

                        val fragment = AccountInfoFragment()
                        val transaction = host.requireFragmentManager().beginTransaction()
                        // The transaction goes on the back stack, so back returns to this form;
                        // the arguments carry the session's name and id.
                        transaction.replace(R.id.container, fragment, "forgot_pw_local")
                        transaction.addToBackStack(null)
                        val bundle = Bundle()
                        bundle.putString("com.valraren.gamesdk.user_name", session.userName)
                        bundle.putString("com.valraren.gamesdk.user_id", session.userId)
                        fragment.arguments = bundle
                        transaction.commit()
                    }
                } else {
                    val message = response.optString("message")
                    val errorMessage = AppUtils.truncateTo100(message)!!
                    Analytics.logEvent("api_splay_login", "error", errorMessage)
                    // The analytics event gets the message truncated, while the dialog shows the
                    // full server message.
                    DialogHelper.showDialog(host.hostContext, host.hostContext!!.resources.getString(R.string.title_login_err), message, DismissClickListener())
                }
            } catch (ex: Exception) {
                // Failures here, such as a null session, are logged to analytics only when they
                // have a message, and no dialog is shown.
                if (!TextUtils.isEmpty(ex.message)) {
                    val errorMessage = AppUtils.truncateTo100(ex.message)!!
                    Analytics.logEvent("api_splay_login", "error", errorMessage)
                }
                ex.printStackTrace()
            }

        }
    }

}
