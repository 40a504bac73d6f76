/*
 * Collects a six-digit code and then either passes it to the password reset screen or sends it
 * with a request to delete the logged-in account. All typing goes into one full-code input,
 * fullOtpInput. onTextChanged copies each new digit into one of six display boxes and moves the
 * highlight, and onKey handles delete by trimming the full input itself. The six boxes pass focus
 * on to the full input and open the keyboard. onClick throttles taps and checks the code length
 * before choosing the mode; deleteUserByMobile's JSON reply is then turned into a dialog by
 * handleDeleteUserResponse.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.valraren.splay.R

import org.json.JSONObject

/**
 * Serves as its own text watcher (attached only to fullOtpInput) and its own click, focus and key
 * listener, and tells the sources apart by view id.
 */
class ForgotPasswordOtpFragment : BaseFragment(), TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * otp1Input to otp6Input each show one digit; here they are written only by onTextChanged and
     * onKey, never by typing.
     */
    lateinit var otp1Input: TextInputEditText
    lateinit var otp2Input: TextInputEditText
    lateinit var otp3Input: TextInputEditText
    lateinit var otp4Input: TextInputEditText
    lateinit var otp5Input: TextInputEditText
    lateinit var otp6Input: TextInputEditText
    /**
     * Holds the whole code: its length decides which box is highlighted, and its text is the code
     * sent on Next.
     */
    lateinit var fullOtpInput: TextInputEditText
    lateinit var confirmNoticeText: TextView
    lateinit var sendSmsButton: Button
    /**
     * Read from the arguments in loadArguments; user must be present there because loadArguments
     * dereferences it, and lastDigits is sent with the delete request.
     */
    var user: UserInfo? = null
    var lastDigits: String? = null

    /**
     * Forgot password: the user looked up is not the one logged in. Otherwise the step confirms
     * deleting the logged-in account.
     */
    private val isForgotPassword: Boolean
        get() = user?.username != dataManager.username

    override fun setupViews() {
        this.setTitleText(getString(if (isForgotPassword) R.string.lbl_title_forgot_pass else R.string.lbl_title_remove_user_s3))
    }

    override fun initData() {
        // hostContext is cast to Activity, so this throws unless the fragment is hosted with an
        // Activity context.
        Analytics.logScreen(this.hostContext as Activity, "forgot_password_2")
    }

    fun createSuccessListener(): Response.Listener<JSONObject> {
        // Forwards the JSON reply of deleteUserByMobile to handleDeleteUserResponse.
        return Response.Listener { response -> handleDeleteUserResponse(response) }
    }

    private fun handleDeleteUserResponse(response: JSONObject) {
        logger!!.log(response.toString())
        // Loading is dismissed before any branch, so it is already gone on the success, error and
        // exception paths alike.
        this.dismissLoading()
        try {
            val status = response.optBoolean("status")
            val errorCode = response.optInt("error_code")

            // optBoolean and optInt default to false and 0, so {"status":true} with no error_code
            // counts as success, while {"status":true,"error_code":3} goes to the error dialog.
            if (status && errorCode == 0) {
                Analytics.logEvent("api_delete_user_by_mobile", "success", "success", 0L)
                Analytics.trackEvent(hostContext, "vtc_complete_delete_account")
                getString(R.string.notice)
                val successMessage = response.optString("message")
                // The success dialog shows the server's message and is given an
                // OtpResultLogoutListener built with this fragment.
                DialogHelper.showInfoDialog(hostContext, successMessage, OtpResultLogoutListener(this))
            } else {
                val errorMessage = response.optString("message")
                Analytics.logEvent("api_delete_user_by_mobile", "error", AppUtils.truncateTo100(errorMessage)!!, 0L)
                DialogHelper.showDialog(hostContext, hostContext.resources.getString(R.string.notice), errorMessage, DismissListener())
            }
        } catch (e: Exception) {
            Analytics.logEvent("api_delete_user_by_mobile", "error", "error", 0L)
            e.printStackTrace()
        }
    }

    /**
     * Must run after the views are found, since it writes to confirmNoticeText and sendSmsButton,
     * which are lateinit and would throw if unset.
     */
    fun loadArguments() {
        if (arguments != null) {
            val arg = this.requireArguments()
            if (arg.containsKey("com.valraren.gamesdk.user")) {
                user = arg.getParcelable("com.valraren.gamesdk.user")
            }
            if (arg.containsKey("com.valraren.last.digits")) {
                lastDigits = arg.getString("com.valraren.last.digits")
            }

            // The notice shows the masked mobile number, while the SMS button text is built from
            // the full mobile.
            confirmNoticeText.text = getString(R.string.send_sms_confirm_otp_start, user!!.maskedMobile)
            sendSmsButton.text = "MID OTP " + user!!.mobile + " gửi 8030 "
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Keeps the cursor at the end, so new digits are appended and onKey's delete always trims
        // the last digit.
        fullOtpInput.setSelection(fullOtpInput.text!!.length)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        fullOtpInput.setSelection(fullOtpInput.text!!.length)
    }

    override fun onClick(src: View) {
        val id = src.id

        if (id == R.id.btn_next) {
            // Taps less than 1000 ms apart are rejected without updating requestTimestamp. For
            // example, with a tap at 5000 ms, a tap at 5600 ms gets the too-fast toast and a tap
            // at 6000 ms proceeds.
            if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000L) {
                requestTimestamp = SystemClock.elapsedRealtime()
                val otp = fullOtpInput.text.toString()
                // Only exactly six characters proceed; 5 or 7 show the must-input toast.
                if (otp.length == 6) {
                    // Forgot password: the code goes on to ResetPasswordFragment, whose reset request
                    // the server checks it with.
                    if (isForgotPassword) {
                        // Copies the incoming arguments, so the user and last digits travel on
                        // with the code added under its own key.
                        val data = Bundle(requireArguments())
                        data.putString("com.valraren.otp", otp)
                        val resetFragment = ResetPasswordFragment()
                        resetFragment.arguments = data
                        val transaction = requireFragmentManager().beginTransaction()
                        transaction.replace(R.id.container, resetFragment, "forgot_pw_3")
                        // Adding to the back stack lets the back button return to this code
                        // screen.
                        transaction.addToBackStack(null)
                        transaction.commit()
                        return
                    }
                    // Deletion path: loading stays up until handleDeleteUserResponse or the error
                    // listener ends it.
                    showLoading("", true)
                    if (AppUtils.isNetworkConnected(activity)) {
                        networkHelper.deleteUserByMobile(logTag, dataManager!!.accessToken, fullOtpInput.text.toString(), lastDigits!!, createSuccessListener(),
                                createErrorListener("api_register_account", hostContext.getString(R.string.maintain_error_message)))
                    } else {
                        // Offline, the loading shown just before is closed again and no request is
                        // made.
                        this.dismissLoading()
                        Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(hostContext, getString(R.string.must_input_otp), Toast.LENGTH_SHORT).show()
                }
            } else {
                ToastUtils.showToast(hostContext!!, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
            }
        } else if (id == R.id.btn_close) {
            // Sets RESULT_OK and then finishes the whole host activity, not just this fragment.
            requireActivity().setResult(Activity.RESULT_OK)
            this.requireActivity().finish()

        } else if (id == R.id.btn_back) {
            this.requireActivity().onBackPressed()

        } else if (id == R.id.btn_send_sms) {
            // Passes the looked-up user's mobile to AppUtils.sendOtpSms with the activity.
            AppUtils.sendOtpSms(requireActivity(), user!!.mobile)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_forgot_pw_2, container, false)
        otp1Input = rootView!!.findViewById(R.id.edt_otp1)
        otp2Input = rootView!!.findViewById(R.id.edt_otp2)
        otp3Input = rootView!!.findViewById(R.id.edt_otp3)
        otp4Input = rootView!!.findViewById(R.id.edt_otp4)
        otp5Input = rootView!!.findViewById(R.id.edt_otp5)
        otp6Input = rootView!!.findViewById(R.id.edt_otp6)
        fullOtpInput = rootView!!.findViewById(R.id.edt_otp_full)
        confirmNoticeText = rootView!!.findViewById(R.id.tv_confirm_notice_start)
        sendSmsButton = rootView!!.findViewById(R.id.btn_send_sms)

        // Called only after all views are bound, because loadArguments writes to two of them.
        loadArguments()

        fullOtpInput.addTextChangedListener(this)
        otp1Input.onFocusChangeListener = this
        otp2Input.onFocusChangeListener = this
        otp3Input.onFocusChangeListener = this
        otp4Input.onFocusChangeListener = this
        otp5Input.onFocusChangeListener = this
        otp6Input.onFocusChangeListener = this
        otp1Input.setOnKeyListener(this)
        otp2Input.setOnKeyListener(this)
        otp3Input.setOnKeyListener(this)
        otp4Input.setOnKeyListener(this)
        otp5Input.setOnKeyListener(this)
        otp6Input.setOnKeyListener(this)
        fullOtpInput.setOnKeyListener(this)
        // Focus listeners are set before this call, so focusing box 1 immediately hands focus to
        // fullOtpInput and opens the keyboard.
        otp1Input.requestFocus()

        val nextBtn = rootView!!.findViewById<Button>(R.id.btn_next)
        val backBtn = rootView!!.findViewById<Button>(R.id.btn_back)
        val closeButton = rootView!!.findViewById<ImageButton>(R.id.btn_close)

        nextBtn.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        sendSmsButton.setOnClickListener(this)
        return rootView
    }

    override fun onFocusChange(src: View, hasFocus: Boolean) {
        val id = src.id
        // Only the six boxes redirect focus; focus changes on fullOtpInput itself are ignored.
        if (id == R.id.edt_otp1 || id == R.id.edt_otp2 || id == R.id.edt_otp3 || id == R.id.edt_otp4 || id == R.id.edt_otp5 || id == R.id.edt_otp6) {
            if (hasFocus) {
                // The single boxes only display digits; typing always goes to the hidden full input
                fullOtpInput.setSelection(fullOtpInput.text!!.length)
                // requestFocus has no effect on a view that is not focusable, so both focus flags
                // are set first.
                fullOtpInput.let {
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                }
                fullOtpInput.let {
                    val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is requested explicitly because focus was moved in code rather
                    // than by a tap on fullOtpInput.
                    inputMethodManager.showSoftInput(fullOtpInput, 0)
                }
            }
        }
    }

    override fun onKey(src: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down events on fullOtpInput are handled; every other key or view returns false,
        // so default handling goes on.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val id = src.id
            if (id == R.id.edt_otp_full) {
                when (keyCode) {
                    // With text "1234", the length-4 check clears otp4Input, the text becomes
                    // "123", and that setText runs onTextChanged, which moves the highlight back
                    // to box 4.
                    KeyEvent.KEYCODE_DEL -> {
                        if (fullOtpInput.text!!.length == 6)
                            otp6Input.setText("")
                        if (fullOtpInput.text!!.length == 5)
                            otp5Input.setText("")
                        if (fullOtpInput.text!!.length == 4)
                            otp4Input.setText("")
                        if (fullOtpInput.text!!.length == 3)
                            otp3Input.setText("")
                        if (fullOtpInput.text!!.length == 2)
                            otp2Input.setText("")
                        if (fullOtpInput.text!!.length == 1)
                            otp1Input.setText("")
                        if (fullOtpInput.length() > 0) {
                            val text = fullOtpInput.text!!
                            fullOtpInput.setText(text.subSequence(0, fullOtpInput.length() - 1))
                            fullOtpInput.setSelection(fullOtpInput.length())
                        }
                        // Consuming the delete stops the EditText from removing a second character
                        // after the manual trim.
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Mirrors fullOtpInput into the boxes. Each branch writes only the digit at the new last
     * position and clears the boxes after it, so earlier boxes keep what earlier calls wrote.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // All backgrounds are reset first, so only the box for the next digit ends up highlighted.
        resetInputBackground(otp1Input)
        resetInputBackground(otp2Input)
        resetInputBackground(otp3Input)
        resetInputBackground(otp4Input)
        resetInputBackground(otp5Input)
        resetInputBackground(otp6Input)

        when {
            // With an empty code, box 1 is highlighted as the next place to type and its digit is
            // cleared.
            s.isEmpty() -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp1Input.let { if (drawable != null) it.background = drawable }
                otp1Input.setText("")
            }
            s.length == 1 -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp2Input.let { if (drawable != null) it.background = drawable }
                otp1Input.setText("" + s[0])
                otp2Input.setText("")
                otp3Input.setText("")
                otp4Input.setText("")
                otp5Input.setText("")
                otp6Input.setText("")
            }
            s.length == 2 -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp3Input.let { if (drawable != null) it.background = drawable }
                // With s = "12", box 2 shows '2', boxes 3 to 6 are cleared and box 3 is
                // highlighted.
                otp2Input.setText("" + s[1])
                otp3Input.setText("")
                otp4Input.setText("")
                otp5Input.setText("")
                otp6Input.setText("")
            }
            s.length == 3 -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp4Input.let { if (drawable != null) it.background = drawable }
                otp3Input.setText("" + s[2])
                otp4Input.setText("")
                otp5Input.setText("")
                otp6Input.setText("")
            }
            s.length == 4 -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp5Input.let { if (drawable != null) it.background = drawable }
                otp4Input.setText("" + s[3])
                otp5Input.setText("")
                otp6Input.setText("")
            }
            s.length == 5 -> {
                val drawable = resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otp6Input.let { if (drawable != null) it.background = drawable }
                otp5Input.setText("" + s[4])
                otp6Input.setText("")
            }
            s.length == 6 -> {
                // At six digits no box is highlighted, and the keyboard is hidden because the code
                // is complete.
                resetInputBackground(otp6Input)
                otp6Input.setText("" + s[5])
                otp6Input.let {
                    val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
        }
    }

    fun resetInputBackground(edt: TextInputEditText?) {
        // If edt or the drawable is null, the background is left unchanged.
        val drawable = resources.getDrawable(R.drawable.edt_fix_bg_normal)
        if (edt != null && drawable != null) {
            edt.background = drawable
        }
    }
}
