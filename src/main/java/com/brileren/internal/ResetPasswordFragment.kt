/*
 * Lets a user set a new password using a user record, an OTP and last digits passed in as fragment
 * arguments. onCreateView inflates the layout and reads those arguments, setupViews builds a
 * validator chain over the password and confirm fields, and pressing the reset button runs the
 * chain and sends the request. createResponseListener turns the JSON reply into either a success
 * dialog that finishes the activity or a toast.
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
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valraren.splay.R
import org.json.JSONObject
import java.util.regex.Pattern

class ResetPasswordFragment : BaseFragment(), View.OnClickListener {

    private var passwordInput: TextInputEditText? = null
    private var passwordLayout: TextInputLayout? = null
    private var confirmPasswordLayout: TextInputLayout? = null
    private var closeButton: ImageButton? = null

    /**
     * Read from arguments in onCreateView; onClick dereferences otp, lastDigits and user.username
     * with !!, so a missing argument throws when the request is built.
     */
    private var otp: String? = null
    private var lastDigits: String? = null
    private var user: UserInfo? = null

    override fun initData() {
        Analytics.logScreen(hostContext as Activity?, "forgot_password_3")
    }

    private var validator: ValidatorChain? = null
    override fun setupViews() {
        validator = ValidatorChain()
        // passwordLayout and user are set in onCreateView and dereferenced with !! here, so this
        // needs onCreateView to have run first and a user argument to be present, or it throws.
        val password = ValidatedInputField(passwordLayout!!)
        password.addValidator(RequiredFieldValidator(hostContext))
        val passwordValidator = PatternValidator(hostContext, R.string.validator_password_length)
        passwordValidator.pattern = PASSWORD_PATTERN
        password.addValidator(passwordValidator)
        // validator for pass contain username
        password.addValidator(PhoneMismatchValidator(R.string.validator_username_different_from_pass, hostContext, user!!.username))
        //validator for space
        password.addValidator(NoSpaceValidator(hostContext));
        val confirmPassword = ConfirmFieldValidator(passwordLayout!!, confirmPasswordLayout!!)

        validator!!.addValidator(password)
        validator!!.addValidator(confirmPassword)

        setTitleText(getString(R.string.lbl_title_forgot_pass_s3))
    }

    private fun createResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            logger!!.log(it.toString())
            dismissLoading()
            try {
                // optBoolean and optInt return false and 0 when a key is absent, so a reply with
                // status true and no error_code counts as success, while a reply without status
                // always takes the error branch.
                val isSuccess = it.optBoolean("status")
                val errorCode = it.optInt("error_code")
                if (isSuccess && errorCode == 0) {
                    Analytics.logEvent("api_reset_pass_mobile", "success", "success", 0L)
                    DialogHelper
                        .showDialog(
                            hostContext,
                            getString(R.string.notice),
                            getString(R.string.update_password_successfully),
                            object : OneButtonHolder {
                                override fun onViewInflated(dialog: OneButtonDialog) {
                                }

                                // Only this button ends the flow on success: the activity finishes
                                // with RESULT_OK, the same result the close button gives.
                                override fun onAction1Clicked(dialog: OneButtonDialog) {
                                    requireActivity().setResult(Activity.RESULT_OK)
                                    requireActivity().finish()
                                    dialog.dismiss()
                                }

                                override fun onDismiss(owner: OneButtonDialog) {
                                }
                            }
                        )

                } else {
                    // The server message is logged cut by truncateTo100 but shown untruncated in
                    // the toast.
                    val msg = it.optString("message")
                    // If truncateTo100 returns null, the throw is caught below and logged as
                    // plain "error".
                    Analytics.logEvent("api_reset_pass_mobile", "error", AppUtils.truncateTo100(msg)!!, 0L)
                    Toast.makeText(hostContext, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Analytics.logEvent("api_reset_pass_mobile", "error", "error", 0L)
                e.printStackTrace()
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            R.id.btn_reset_pw -> {
                // A press less than 1000 ms after the last accepted one shows a toast and returns
                // without updating requestTimestamp, e.g. accepted at 5000 ms, a press at 5600 ms
                // is rejected and one at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - requestTimestamp < 1000) {
                    ToastUtils.showToast(
                        hostContext!!,
                        R.string.message_click_too_fast,
                        hostContext,
                        Toast.LENGTH_SHORT
                    )
                    return
                }
                // The timestamp is stamped before validation, so a press that fails validation
                // still blocks presses for the next second.
                requestTimestamp = SystemClock.elapsedRealtime()
                if (validator!!.validateAll()) {
                    // Loading is shown before the connectivity check, so the offline branch has to
                    // dismiss it again.
                    showLoading("", true)
                    if (AppUtils.isNetworkConnected(activity)) {
                        // The new password is trimmed of leading and trailing characters up to
                        // space, which covers spaces and control characters; only this field's
                        // text is sent, not the confirm field's.
                        networkHelper.resetPassword(
                            tag,
                            user!!.username!!,
                            otp!!,
                            lastDigits!!,
                            passwordInput!!.text.toString().trim { it <= ' ' },
                            createResponseListener(),
                            createErrorListener(
                                "api_reset_pass_mobile",
                                hostContext.getString(R.string.maintain_error_message)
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
                }
            }
        }
    }

    private var arguments: Bundle? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_forgot_pw_3, container, false)
        passwordLayout = rootView!!.findViewById(R.id.password_float_label)
        confirmPasswordLayout = rootView!!.findViewById(R.id.password_confirm_float_label)
        passwordInput = rootView!!.findViewById(R.id.edt_password)
        closeButton = rootView!!.findViewById(R.id.btn_close)
        val resetButton = rootView!!.findViewById<Button>(R.id.btn_reset_pw)
        resetButton!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        // Each argument is read only if its key is present; an absent key leaves the field null,
        // which the later !! dereferences in setupViews and onClick turn into a throw.
        if (getArguments() != null) {
            arguments = getArguments()
            if (arguments!!.containsKey("com.valraren.gamesdk.user")) {
                user = arguments!!.getParcelable("com.valraren.gamesdk.user")
            }
            if (arguments!!.containsKey("com.valraren.last.digits")) {
                lastDigits = arguments!!.getString("com.valraren.last.digits")
            }
            if (arguments!!.containsKey("com.valraren.otp")) {
                otp = arguments!!.getString("com.valraren.otp")
            }
        }
        return rootView
    }

    /**
     * PASSWORD_PATTERN requires at least one letter and at least one digit, and 6 to 32 characters
     * drawn from letters, digits and the listed symbols.
     */
    companion object {
        /** The password rule, which sign-up uses too. */
        @JvmField
        val PASSWORD_PATTERN: Pattern = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d\\|!#\$%&/()=?@{}.;,'<>_~`+-:\"*\\[\\]^\\\\]{6,32}\$")
    }
}
