/*
 * Shows the signed-in account's user id, username, mobile and email, and on the finish button runs
 * a two-step removal flow. onCreateView fills the text views from dataManager and binds the three
 * buttons to onClick. A finish click calls getUserInfo with userInfoListener. When the returned
 * user has neither email nor mobile, that listener calls deleteUser with deleteUserListener, whose
 * success dialog hands off to AccountInfoLogoutListener. Otherwise the flow moves to
 * ForgotPasswordFragment. Each listener dismisses the loading indicator and reports its outcome
 * through Analytics.
 */
package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.Response
import com.valraren.splay.R

import org.json.JSONObject

class AccountInfoFragment : BaseFragment(), View.OnClickListener {
    var finishButton: Button? = null
    var returnButton: Button? = null
    var closeButton: ImageButton? = null
    var userIdView: TextView? = null
    var usernameView: TextView? = null
    var mobileView: TextView? = null
    var emailView: TextView? = null
    override fun setupViews() {
        setTitleText(getString(R.string.lbl_account_info))
    }

    override fun initData() {
        Analytics.logScreen(hostContext as Activity?, "guest_account_info")
    }

    /**
     * Builds the Volley success callback for getUserInfo. A response fails when status is false or
     * absent, or when error_code is non-zero, since optInt gives 0 when the key is missing. For
     * example, {status:true,error_code:0} succeeds and {status:true,error_code:3} fails.
     */
    fun userInfoListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            dismissLoading()
            try {
                val success = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                if (!success || errorCode != 0) {
                    Analytics.logEvent("api_user_info", "error", "Không tồn tại user", 0L)
                    Toast.makeText(
                        hostContext,
                        hostContext!!.getString(R.string.account_not_exist),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Analytics.logEvent("api_user_info", "success", "success", 0L)
                    // A null parse result makes the !! throw, and the catch below only logs it, so
                    // the user sees no message in that case.
                    val user = UserInfoParser.parse(response)!!
                    if (user != null && !TextUtils.isEmpty(user.username)) {
                        // With neither email nor mobile set, a delete request is sent using the
                        // stored access token. With either one set, the flow moves to
                        // ForgotPasswordFragment carrying the parsed user.
                        if (TextUtils.isEmpty(user.email) && TextUtils.isEmpty(user.mobile)) {
                            // Without a connection, no delete request is sent and only a toast is
                            // shown.
                            if (AppUtils.isNetworkConnected(activity)) {
                                networkHelper!!.deleteUser(
                                    tag, dataManager!!.accessToken,
                                    deleteUserListener(), createErrorListener(
                                        "api_user_info",
                                        hostContext!!.getString(R.string.maintain_error_message)
                                    )
                                )
                            } else {
                                dismissLoading()
                                Toast.makeText(
                                    hostContext,
                                    getString(R.string.network_error_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // The arguments are attached before commit(), so the new fragment
                            // finds the user under the com.valraren.gamesdk.user key when it is
                            // created. addToBackStack lets the back key return to this screen.
                            val fragment: Fragment = ForgotPasswordFragment()
                            val transaction = requireFragmentManager().beginTransaction()
                            transaction.replace(R.id.container, fragment, "forgot_pw_local")
                            transaction.addToBackStack(null)
                            val args = Bundle()
                            args.putParcelable("com.valraren.gamesdk.user", user)
                            fragment.arguments = args
                            transaction.commit()
                        }
                    }
                }
            } catch (e: Exception) {
                Analytics.logEvent("api_user_info", "error", "error", 0L)
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the callback for deleteUser, using the same status and error_code test as
     * userInfoListener. On failure, the server's message is both toasted and logged to Analytics,
     * shortened by truncateTo100.
     */
    fun deleteUserListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.log(response.toString())
            dismissLoading()
            try {
                val success = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                if (!success || errorCode != 0) {
                    val message = response.optString("message")
                    Analytics.logEvent("api_delete_user", "error", AppUtils.truncateTo100(message)!!, 0L)
                    Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show()
                } else {
                    Analytics.logEvent("api_delete_user", "success", "success", 0L)
                    Analytics.trackEvent(hostContext, "vtc_complete_delete_account")
                    // The title is looked up but not passed to the dialog
                    getString(R.string.notice)
                    // The dialog shows the server's message, and its click is handled by
                    // AccountInfoLogoutListener bound to this fragment.
                    DialogHelper.showInfoDialog(
                        hostContext,
                        response.optString("message"),
                        AccountInfoLogoutListener(this@AccountInfoFragment)
                    )
                }
            } catch (e: Exception) {
                // Analytics receives the exception message only when it is non-empty; otherwise
                // the error is only printed.
                if (!TextUtils.isEmpty(e.message)) {
                    Analytics.logEvent("api_delete_user", "error", AppUtils.truncateTo100(e.message)!!, 0L)
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * btn_close finishes the host activity with RESULT_OK, btn_return acts like the back key, and
     * btn_finish starts the user-info request.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            R.id.btn_return -> requireActivity().onBackPressed()
            R.id.btn_finish -> {
                if (AppUtils.isNetworkConnected(activity)) {
                    // A null username in dataManager throws here, outside any try block, before
                    // any request is made.
                    networkHelper!!.getUserInfo(
                        tag,
                        dataManager!!.username!!,
                        userInfoListener(),
                        createErrorListener(
                            "api_user_info",
                            hostContext!!.getString(R.string.maintain_error_message)
                        )
                    )
                } else {
                    dismissLoading()
                    Toast.makeText(
                        hostContext, getString(R.string.network_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Every view reference and text is set before the click listeners are attached, so onClick
     * never runs against unassigned fields.
     */
    public override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        rootView = layoutInflater.inflate(R.layout.fragment_remove_user_s1, viewGroup, false)
        userIdView = rootView!!.findViewById(R.id.tv_user_id)
        usernameView = rootView!!.findViewById(R.id.tv_username)
        mobileView = rootView!!.findViewById(R.id.tv_mobile)
        emailView = rootView!!.findViewById(R.id.tv_email)
        userIdView!!.text = dataManager!!.userId
        usernameView!!.text = dataManager!!.username
        var mobile: String?
        synchronized(dataManager!!) {
            mobile = dataManager!!.prefs!!.getString(
                "com.valraren.gamesdk.pref.mobile",
                ""
            )
        }
        // Emptiness is judged from the stored preference, but the text shown comes from
        // dataManager.mobile. A missing preference falls back to the default and shows
        // field_not_set.
        if (TextUtils.isEmpty(mobile)) {
            mobileView!!.text = getText(R.string.field_not_set)
        } else {
            mobileView!!.text = dataManager!!.mobile
        }
        if (TextUtils.isEmpty(dataManager!!.email)) {
            emailView!!.text = getText(R.string.field_not_set)
        } else {
            emailView!!.text = dataManager!!.email
        }
        finishButton = rootView!!.findViewById(R.id.btn_finish)
        closeButton = rootView!!.findViewById(R.id.btn_close)
        returnButton = rootView!!.findViewById(R.id.btn_return)
        finishButton!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        returnButton!!.setOnClickListener(this)
        return rootView!!
    }
}
