/*
 * Runs the first step of password recovery. The user enters a username, which a ValidatorChain
 * built in setupViews checks before it is looked up with networkHelper.getUserInfo.
 * handleUserInfoResponse takes the reply, parses the user and replaces this screen in
 * R.id.container with either MissingInfoAccountFragment or ForgotPasswordOtpFragment, pushing each
 * on the back stack. setupViews reads usernameLayout, so onCreateView must have assigned it first.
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
import com.google.android.material.textfield.TextInputLayout
import com.valraren.splay.R
import org.json.JSONObject

class ForgotPasswordFragment : BaseFragment(), View.OnClickListener {

  var usernameInput: TextInputEditText? = null
  var usernameLayout: TextInputLayout? = null

  /**
   * Holds one ValidatedInputField for the username, which must not be empty.
   */
  var validators: ValidatorChain? = null

  override fun initData() {
    Analytics.logScreen(hostContext as Activity?, "forgot_password")
  }

  override fun setupViews() {
    validators = ValidatorChain()
    val usernameV = ValidatedInputField(usernameLayout!!)
    usernameV.addValidator(RequiredFieldValidator(hostContext))
    validators!!.validators!!.add(usernameV)

    setTitleText(getString(R.string.lbl_title_forgot_pass))
  }

  /**
   * A new listener is made for each request, and it passes the reply and this fragment to the
   * companion handler.
   */
  fun createResponseListener(): Response.Listener<JSONObject> = Response.Listener { response ->
    handleUserInfoResponse(this, response)
  }

  override fun onClick(view: View) {
    if (view.id == R.id.btn_close) {
      requireActivity().setResult(Activity.RESULT_OK)
      requireActivity().finish()
    } else if (view.id == R.id.btn_next) {
      // Ignore clicks that come less than a second after the previous one
      if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
        // The timestamp is updated before validation, so a click that fails validation also starts
        // a new one-second window. For example, clicks at 5000 ms and 5600 ms are 600 ms apart, so
        // the second one shows the too-fast toast.
        requestTimestamp = SystemClock.elapsedRealtime()
        if (validators!!.validateAll()) {
          // The loading indicator is shown before the connectivity check, so the offline branch
          // has to dismiss it again.
          showLoading("", true)
          if (AppUtils.isNetworkConnected(activity)) {
            // The error listener is built with the api_user_info event name and the maintenance
            // message as its text.
            this.networkHelper!!.getUserInfo(logTag, usernameInput!!.text.toString(), createResponseListener(), createErrorListener("api_user_info", this.hostContext!!.getString(R.string.maintain_error_message)))
          } else {
            dismissLoading()
            Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
          }
        }
      } else {
        ToastUtils.showToast(hostContext!!, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_forgot_pw, container, false)
    val btnNext = rootView!!.findViewById<Button>(R.id.btn_next)
    val btnClose = rootView!!.findViewById<ImageButton>(R.id.btn_close)
    usernameInput = rootView!!.findViewById(R.id.edt_username)
    usernameLayout = rootView!!.findViewById(R.id.username_float_label)
    btnNext.setOnClickListener(this)
    btnClose.setOnClickListener(this)
    return rootView
  }

  companion object {
    /**
     * Dismisses the loading shown in onClick and treats the reply as a success only when status is
     * true and error_code is 0. optBoolean and optInt give false and 0 for missing keys, so a
     * reply without status counts as an unknown user.
     */
    private fun handleUserInfoResponse(fragment: ForgotPasswordFragment, response: JSONObject) {
      fragment.logger!!.log(response.toString())
      fragment.dismissLoading()
      try {
        val status = response.optBoolean("status")
        val errorCode = response.optInt("error_code")
        if (status && errorCode == 0) {
          Analytics.logEvent("api_user_info", "success", "success")
          // The !! makes a null parse throw into the catch below, which logs an analytics error.
          val user = UserInfoParser.parse(response)!!
          if (user != null && !TextUtils.isEmpty(user.username)) {
            // An account with neither a phone nor an email goes to MissingInfoAccountFragment
            // instead of the OTP and reset screens.
            if (TextUtils.isEmpty(user.mobile) && TextUtils.isEmpty(user.email)) {
              val  missingInfoFragment = MissingInfoAccountFragment()
              val fragmentTransaction = fragment.requireFragmentManager().beginTransaction()
              fragmentTransaction.replace(R.id.container, missingInfoFragment, "forgot_pw_local")
              fragmentTransaction.addToBackStack(null)
              fragmentTransaction.commit()
              Analytics.logEvent("api_user_info", "error", "Tài khoản chưa liên kết thông tin")
            } else {
              // Both branches use the tag "forgot_pw_local". If another fragment with that tag is
              // found (the OTP screen already pushed), no OTP screen is pushed; on the delete
              // path this screen itself has that tag.
              if (fragment.requireFragmentManager().findFragmentByTag("forgot_pw_local").let { it == null || it === fragment }) {
                  // The OTP step comes first; it hands the code on to ResetPasswordFragment.
                  val otpFragment = ForgotPasswordOtpFragment()
                  val fragmentTransaction = fragment.requireFragmentManager().beginTransaction()
                  fragmentTransaction.replace(R.id.container, otpFragment, "forgot_pw_local")
                  fragmentTransaction.addToBackStack(null)
                  val data = Bundle()
                  // The parsed user is passed on under this key as a Parcelable, with the last
                  // digits of the mobile that the reset request is checked against.
                  data.putParcelable("com.valraren.gamesdk.user", user)
                  // takeLast(4) keeps at most the last four characters: a mobile of 0912345678
                  // gives 5678, a three-digit value is kept whole, and a null mobile gives an
                  // empty string.
                  data.putString("com.valraren.last.digits", user.mobile.orEmpty().takeLast(4))
                  otpFragment.arguments = data
                  fragmentTransaction.commit()
              }
            }
          }
        } else {
          Analytics.logEvent("api_user_info", "error", "Không tồn tại user")
          // This branch covers both a false status and a nonzero error code.
          Toast.makeText(fragment.hostContext, fragment.hostContext!!.getString(R.string.account_not_exist), Toast.LENGTH_SHORT).show()
        }
      }
      catch (e: Exception) {
          // Any exception in this handler, including one from the fragment transactions, is logged
          // to analytics only as a generic error.
          Analytics.logEvent("api_user_info", "error", "error")
          e.printStackTrace()
      }
    }
  }


}
