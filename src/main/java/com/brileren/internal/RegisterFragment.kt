/*
 * Builds a phone-number registration form and sends the registration request. onCreateView
 * inflates the layout and keeps the inputs and their float-label layouts. setupViews then builds a
 * ValidatorChain over them, so it has to run after onCreateView. A register click is debounced and
 * validated, then registerMobile is sent with the username and password. handleRegisterResponse
 * either opens ConfirmMobileFragment with the entered values or shows the server's message.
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
import com.valraren.splay.R
import org.json.JSONObject

/**
 * Đăng ký bằng số điện thoại (tab đăng ký khi registerMethods không có "USERNAME"). Thông tin hợp
 * lệ được gửi đăng ký (máy chủ gửi mã OTP) rồi chuyển sang ConfirmMobileFragment để xác nhận
 * bằng mã OTP.
 */
class RegisterFragment : BaseFragment(), View.OnClickListener {

    /**
     * These are assigned in onCreateView and stay null before it runs, so the `!!` uses in
     * setupViews, onClick and handleRegisterResponse need the view to exist.
     */
    var usernameInput: TextInputEditText? = null
    var phoneInput: TextInputEditText? = null
    var passwordInput: TextInputEditText? = null
    var usernameLayout: TextInputLayout? = null
    var phoneLayout: TextInputLayout? = null
    var passwordLayout: TextInputLayout? = null
    var confirmPasswordLayout: TextInputLayout? = null
    /**
     * Built in setupViews and checked in onClick before any request is sent.
     */
    var validators: ValidatorChain? = null

    override fun initData() {
        Analytics.logScreen(hostContext as Activity?, "register_mobile")
    }

    /**
     * Must run after onCreateView, because the layouts are assigned there.
     */
    override fun setupViews() {
        // A new chain is created on each call, so calling setupViews again replaces the old
        // validators instead of adding to them.
        validators = ValidatorChain()
        val usernameV = ValidatedInputField(usernameLayout!!)
        usernameV.addValidator(RequiredFieldValidator(hostContext))
        usernameV.addValidator(NoSpaceValidator(hostContext))
        val phoneV = ValidatedInputField(phoneLayout!!)
        phoneV.addValidator(RequiredFieldValidator(hostContext))
        phoneV.addValidator(PhoneValidator(hostContext))
        val passwordV = ValidatedInputField(passwordLayout!!)
        passwordV.addValidator(RequiredFieldValidator(hostContext))
        val passwordValidator = PatternValidator(hostContext, R.string.validator_password_length)
        // 6 to 32 characters with at least one letter and one digit, as in ResetPasswordFragment.
        passwordValidator.pattern = ResetPasswordFragment.PASSWORD_PATTERN
        passwordV.addValidator(passwordValidator)
        passwordV.addValidator(NoSpaceValidator(hostContext))
        validators!!.addValidator(usernameV)
        validators!!.addValidator(phoneV)
        validators!!.addValidator(passwordV)
        // The confirmation field is checked only through this validator, which pairs it with the
        // password layout; no input reference is kept for it.
        validators!!.addValidator(ConfirmFieldValidator(passwordLayout!!, confirmPasswordLayout!!))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If fragment_register lacks one of these ids, findViewById returns null and the later
        // `!!` in setupViews throws.
        rootView = inflater.inflate(R.layout.fragment_register, container, false)
        usernameInput = rootView!!.findViewById(R.id.edt_username)
        phoneInput = rootView!!.findViewById(R.id.edt_phone)
        passwordInput = rootView!!.findViewById(R.id.edt_password)
        usernameLayout = rootView!!.findViewById(R.id.username_float_label)
        phoneLayout = rootView!!.findViewById(R.id.phone_float_label)
        passwordLayout = rootView!!.findViewById(R.id.password_float_label)
        confirmPasswordLayout = rootView!!.findViewById(R.id.password_confirm_float_label)
        // Only the register button is wired here, and onClick acts only on its id.
        rootView!!.findViewById<View>(R.id.btn_register).setOnClickListener(this)
        return rootView
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_register) {
            // Ignore clicks that come less than a second after the previous one
            if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
                // The timestamp is stored before validation, so a click that fails validation also
                // starts the one-second wait. For example, a failed click at 5000 ms makes a click
                // at 5600 ms show the too-fast toast.
                requestTimestamp = SystemClock.elapsedRealtime()
                if (validators!!.validateAll()) {
                    // The server sends the OTP for this registration; ConfirmMobileFragment confirms it.
                    showLoading("", true)
                    // The phone number is not part of this request; it only goes into
                    // ConfirmMobileFragment's arguments. The username is trimmed of leading and
                    // trailing characters up to ' ', but the password is sent exactly as typed.
                    networkHelper.registerMobile(
                        logTag,
                        usernameInput!!.text.toString().trim { it <= ' ' },
                        passwordInput!!.text.toString(),
                        createRegisterListener(),
                        createErrorListener("api_register_mobile", getString(R.string.maintain_error_message))
                    )
                }
            } else {
                ToastUtils.showToast(hostContext, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Volley delivers responses on the main thread by default, so the handler can touch views and
     * start fragment transactions directly.
     */
    fun createRegisterListener(): Response.Listener<JSONObject> = Response.Listener { response ->
        handleRegisterResponse(response)
    }

    /**
     * Success (status true, error_code 0) opens ConfirmMobileFragment; otherwise the server's
     * message is shown.
     */
    fun handleRegisterResponse(response: JSONObject) {
        // When logger is null, nothing is logged.
        logger?.log(response.toString())
        // Loading is dismissed before either branch, so success and failure both clear it.
        dismissLoading()
        // optBoolean and optInt default to false and 0. A response with no "status" therefore
        // fails even when error_code is 0 or absent.
        if (response.optBoolean("status") && response.optInt("error_code") == 0) {
            // ConfirmMobileFragment reads these keys; it sends the confirmation with the OTP.
            val args = Bundle()
            // The values are read from the inputs again at response time, so anything edited while
            // the request was running is what gets passed on.
            args.putString("com.valraren.gamesdk.user_name", usernameInput!!.text.toString().trim { it <= ' ' })
            args.putString("com.valraren.gamesdk.user_pw", passwordInput!!.text.toString())
            args.putString("com.valraren.gamesdk.user_phone.cpp", phoneInput!!.text.toString().trim { it <= ' ' })
            val fragment = ConfirmMobileFragment()
            fragment.arguments = args
            // The transaction is added to the back stack, so Back returns to this registration
            // form.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, fragment, "confirm_mobile")
            transaction.addToBackStack(null)
            transaction.commit()
        } else {
            // The body is the server's "message", or an empty string when the key is missing.
            DialogHelper.showDialog(
                hostContext,
                getString(R.string.title_register_err), response.optString("message"),
                DialogDismissListener()
            )
        }
    }
}
