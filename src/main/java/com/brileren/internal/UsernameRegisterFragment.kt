/*
 * Checks a username sign-up form on the device and sends it to the server. onCreateView binds the
 * three fields and their layouts, setupViews builds a ValidatorChain over those layouts, and
 * onClick runs the chain before calling networkHelper.registerAccount. The reply reaches
 * handleRegisterResponse through createRegisterListener; it either replaces the container with the
 * success screen, carrying the parsed session, or shows the server's message in a dialog. The
 * field getters dereference the views with !!, so they also need onCreateView to have run.
 */
package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valraren.gamesdk.widgets.ActionTextInputEditText
import com.valraren.splay.R
import org.json.JSONObject

/**
 * Đăng ký bằng tên tài khoản (tab đăng ký khi registerMethods có "USERNAME"). Nút đăng ký, hoặc
 * biểu tượng ở cuối ô nhập lại mật khẩu (ActionTextInputEditText qua RegisterActionListener), gửi yêu cầu;
 * thành công thì chuyển sang RegisterSuccessFragment.
 */
class UsernameRegisterFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned only in onCreateView. Every getter and validator below dereferences these with !!.
     */
    var usernameInput: TextInputEditText? = null
    var passwordInput: TextInputEditText? = null
    /**
     * This field also receives a RegisterActionListener in onCreateView, so its action reaches
     * this fragment as the button does.
     */
    var confirmPasswordInput: ActionTextInputEditText? = null
    var usernameLayout: TextInputLayout? = null
    var passwordLayout: TextInputLayout? = null
    var confirmPasswordLayout: TextInputLayout? = null
    /**
     * Created in setupViews. onClick calls validateAll on it with !!, so a click before setupViews
     * would throw.
     */
    var validators: ValidatorChain? = null

    /**
     * The trim drops leading and trailing characters up to ' ', which covers spaces and control
     * characters; for example " an01 " is sent as "an01". The password and its confirmation below
     * are sent exactly as typed.
     */
    val userName: String
        get() = usernameInput!!.text.toString().trim { it <= ' ' }

    val password: String
        get() = passwordInput!!.text.toString()

    val confirmPassword: String
        get() = confirmPasswordInput!!.text.toString()

    override fun initData() {
        Analytics.logScreen(hostContext as Activity?, "register_username")
    }

    /**
     * Must run after onCreateView, because the layouts are assigned there.
     */
    override fun setupViews() {
        // A new chain on each call, so running setupViews again replaces the validators instead of
        // adding a second set.
        validators = ValidatorChain()
        // Username rules: required, then no spaces.
        val usernameV = ValidatedInputField(usernameLayout!!)
        usernameV.addValidator(RequiredFieldValidator(hostContext))
        usernameV.addValidator(NoSpaceValidator(hostContext))
        val passwordV = ValidatedInputField(passwordLayout!!)
        passwordV.addValidator(RequiredFieldValidator(hostContext))
        // Before the pattern, which would otherwise reject these passwords first with its own message.
        passwordV.addValidator(WeakPasswordValidator(hostContext, R.string.validator_weak_password))
        val passwordValidator = PatternValidator(hostContext, R.string.validator_password_length)
        // 6 to 32 characters with at least one letter and one digit, as in ResetPasswordFragment.
        passwordValidator.pattern = ResetPasswordFragment.PASSWORD_PATTERN
        passwordV.addValidator(passwordValidator)
        // The no-space check is added after the length pattern, so the password field ends up with
        // four validators.
        passwordV.addValidator(NoSpaceValidator(hostContext))
        validators!!.addValidator(usernameV)
        validators!!.addValidator(passwordV)
        // The chain holds three entries: username, password, and this check that ties the
        // confirmation layout to the password layout.
        validators!!.addValidator(ConfirmFieldValidator(passwordLayout!!, confirmPasswordLayout!!))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored in the base class's rootView, which the findViewById calls below and the return
        // value rely on.
        rootView = inflater.inflate(R.layout.fragment_register_username, container, false)
        usernameInput = rootView!!.findViewById(R.id.edt_username)
        passwordInput = rootView!!.findViewById(R.id.edt_password)
        confirmPasswordInput = rootView!!.findViewById(R.id.edt_password_confirm)
        usernameLayout = rootView!!.findViewById(R.id.username_float_label)
        passwordLayout = rootView!!.findViewById(R.id.password_float_label)
        confirmPasswordLayout = rootView!!.findViewById(R.id.password_confirm_float_label)
        // RegisterActionListener is given this fragment, so the confirmation field's action has a
        // way back to it.
        confirmPasswordInput!!.setListener(RegisterActionListener(this))
        // Only the register button is wired here; onClick also filters by its id.
        rootView!!.findViewById<View>(R.id.btn_register).setOnClickListener(this)
        return rootView
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_register) {
            // Ignore clicks that come less than a second after the previous one
            if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
                // The timestamp is updated before validation, so a click that the validators
                // reject still restarts the window. Clicks at 0 ms and 1500 ms both pass, while a
                // click at 600 ms only shows the too-fast toast.
                requestTimestamp = SystemClock.elapsedRealtime()
                if (validators!!.validateAll()) {
                    // Loading is shown before the connectivity check, so the offline branch has to
                    // dismiss it again.
                    showLoading("", true)
                    if (AppUtils.isNetworkConnected(activity)) {
                        // The confirmation is sent along with the password. The error listener is
                        // tagged "api_register_account" and given the maintenance message text.
                        networkHelper.registerAccount(
                            userName,
                            password,
                            confirmPassword,
                            createRegisterListener(),
                            createErrorListener("api_register_account", getString(R.string.maintain_error_message))
                        )
                    } else {
                        dismissLoading()
                        Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                ToastUtils.showToast(hostContext, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
            }
        }
    }

    fun createRegisterListener(): Response.Listener<JSONObject> = Response.Listener { response ->
        handleRegisterResponse(response)
    }

    /**
     * Success (status true, error_code 0) opens RegisterSuccessFragment with the new session;
     * otherwise the server's message is shown.
     */
    fun handleRegisterResponse(response: JSONObject) {
        logger?.log(response.toString())
        // Loading is dismissed first, whatever the reply contains.
        dismissLoading()
        try {
            // optBoolean and optInt return false and 0 for missing keys, so a reply without
            // "status" takes the error branch.
            val status = response.optBoolean("status")
            val errorCode = response.optInt("error_code")
            // Both conditions are needed: for example, status true with error_code 5 still shows
            // the message dialog.
            if (status && errorCode == 0) {
                Analytics.logEvent("api_register_account", "success", "success")
                val session = SessionParser.parseSession(response)
                // If the session cannot be parsed, nothing more happens here: no screen and no
                // dialog.
                if (session != null) {
                    val fragment = RegisterSuccessFragment()
                    val args = Bundle()
                    // The session uses the same key as the login-success broadcast, and the user
                    // name is also passed as a separate string.
                    args.putParcelable("com.valraren.gamesdk.user", session)
                    args.putString("com.valraren.gamesdk.user_name", session.userName)
                    fragment.arguments = args
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.container, fragment, "register_success")
                    // Kept on the back stack, so Back returns to this form.
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            } else {
                // optString returns "" when there is no message, and the dialog then shows that
                // empty text.
                val message = response.optString("message")
                // Only a truncated copy of the message is logged; the dialog shows it in full.
                Analytics.logEvent("api_register_account", "error", AppUtils.truncateTo100(message).toString())
                DialogHelper.showDialog(
                    hostContext,
                    getString(R.string.title_register_err), message,
                    DialogDismissListener()
                )
            }
        } catch (e: Exception) {
            // Exceptions from parsing or from the fragment transaction, such as requireActivity on
            // a detached fragment, are only printed.
            e.printStackTrace()
        }
    }
}
