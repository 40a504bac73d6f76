/*
 * A confirmation screen takes a six-digit code and sends it with the user's name, password and
 * optional phone to confirm a mobile login. All typing goes into otpInputFull. onTextChanged
 * copies each new character into one of six single-character boxes and highlights the next one.
 * Focusing any box sends focus back to the full input, and delete on that input trims it by one
 * character. onCreateView looks up the views and then calls loadArguments, which may send a
 * registration request. On a successful confirm response the session is saved, a success broadcast
 * is sent and the host activity finishes.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.Response
import com.facebook.login.LoginManager
import com.google.android.material.textfield.TextInputEditText
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R

import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves as text watcher, click, focus and key listener, so each callback tells its
 * sources apart by view id.
 */
class ConfirmMobileFragment : BaseFragment(), TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * The six boxes only display characters; the code that is sent is always read from
     * otpInputFull.
     */
    var otpInput1: TextInputEditText? = null
    var otpInput2: TextInputEditText? = null
    var otpInput3: TextInputEditText? = null
    var otpInput4: TextInputEditText? = null
    var otpInput5: TextInputEditText? = null
    var otpInput6: TextInputEditText? = null
    var otpInputFull: TextInputEditText? = null
    var noticeStartView: TextView? = null
    var noticeEndView: TextView? = null
    /**
     * These three are filled only by loadArguments; userPhone stays null unless the phone argument
     * is present.
     */
    var userName: String? = null
    var userPassword: String? = null
    var userPhone: String? = null
    var sendSmsButton: Button? = null

    override fun setupViews() {
        setTitleText(hostContext.getString(R.string.confirmation))
    }

    /**
     * Sets the same title as setupViews and also logs the screen view; hostContext must be an
     * Activity for the cast to succeed.
     */
    override fun initData() {
        Analytics.logScreen(hostContext as Activity, "confirm_mobile")
        setTitleText(hostContext.getString(R.string.confirmation))
    }

    /**
     * Each read builds a new listener that forwards the parsed response to onConfirmResponse.
     */
    val confirmListener: Response.Listener<JSONObject>
        get() = Response.Listener { response: JSONObject -> onConfirmResponse(response) }

    val registerListener: Response.Listener<JSONObject>
        get() = Response.Listener { response: JSONObject -> onRegisterResponse(response) }

    /**
     * Writes into noticeStartView, sendSmsButton and noticeEndView, so it must run after
     * onCreateView has looked those views up. When no phone argument is given, a registration
     * request is sent, and that needs both the name and password arguments; the confirmation then
     * sends an empty phone.
     */
    fun loadArguments() {
        // With no arguments, nothing is loaded and the notice texts stay unset; a later confirm
        // then fails on userName!! and ends in onClick's catch.
        if (arguments != null) {
            requireArguments().apply {
                if (containsKey("com.valraren.gamesdk.user_name")) {
                    userName = getString("com.valraren.gamesdk.user_name")
                }
                if (containsKey("com.valraren.gamesdk.user_pw")) {
                    userPassword = getString("com.valraren.gamesdk.user_pw")
                }
            }

            // The name is wrapped in bold tags and rendered through Html.fromHtml; a missing name
            // shows as the text null.
            val newStartString: String =
                hostContext.getString(R.string.send_sms_confirm_otp_start, "<b>$userName</b>")
            noticeStartView!!.text = Html.fromHtml(newStartString)
            // The button label embeds userName, the same value passed to sendOtpSms when the
            // button is pressed.
            sendSmsButton!!.text = "MID OTP $userName gửi 8030 "
            noticeEndView!!.text = hostContext.getString(R.string.send_sms_confirm_otp_end)

            requireArguments().apply {
                if (containsKey("com.valraren.gamesdk.user_phone.cpp")) {
                    userPhone = getString("com.valraren.gamesdk.user_phone.cpp")
                } else {
                    // No phone argument means the account must first be registered, so userName
                    // and userPassword must both be present here. Only onRegisterResponse's
                    // analytics see the outcome.
                    networkHelper!!.registerMobile(
                        logTag,
                        userName!!,
                        userPassword!!,
                        registerListener,
                        createErrorListener(
                            "api_register_mobile",
                            ""
                        )
                    )
                }
            }
        }
    }


    override fun onClick(v: View) {
        try {
            if (v.id == R.id.btn_confirm) {
                // Presses less than 1000 ms apart are refused, and the stamp moves only on
                // accepted presses. For example, accepted at 5000 and pressed at 5600 gives 600,
                // which is too fast; a press at 6100 gives 1100 and passes.
                if ((SystemClock.elapsedRealtime() - requestTimestamp) >= 1000) {
                    requestTimestamp = SystemClock.elapsedRealtime()
                    // The full input must hold exactly six characters; five shows the must-input
                    // toast and sends nothing.
                    if (otpInputFull!!.text.toString().length == 6) {
                        // Loading is shown before the network check, so the offline branch and the
                        // catch must both dismiss it.
                        showLoading("", true)
                        if (AppUtils.isNetworkConnected(activity)) {
                            val otp: String = otpInputFull!!.text.toString()
                            networkHelper!!.confirmMobile(
                                logTag, userName!!,
 userPassword!!, userPhone ?: "", otp,
                                confirmListener,
                                createErrorListener(
                                    "api_confirm_mobile",
                                    hostContext.getString(R.string.maintain_error_message)
                                )
                            )
                        } else {
                            dismissLoading()
                            Toast.makeText(
                                hostContext,
                                hostContext.getString(R.string.network_error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            hostContext,
                            hostContext.getString(R.string.must_input_otp),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        hostContext,
                        hostContext.getString(R.string.message_click_too_fast),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (v.id == R.id.btn_close) {
                // Closing reports RESULT_OK, the same result the success path sets.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            } else if (v.id == R.id.btn_send_sms) {
                AppUtils.sendOtpSms(requireActivity(), userName)
            }
        } catch (e: Exception) {
            // Any exception in the branches above, including a !! on a null field, ends here with
            // loading dismissed and a generic toast.
            dismissLoading()
            Toast.makeText(hostContext, hostContext.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_confirm_mobile, container, false)
        otpInput1 = rootView.findViewById(R.id.edt_otp1)
        otpInput2 = rootView.findViewById(R.id.edt_otp2)
        otpInput3 = rootView.findViewById(R.id.edt_otp3)
        otpInput4 = rootView.findViewById(R.id.edt_otp4)
        otpInput5 = rootView.findViewById(R.id.edt_otp5)
        otpInput6 = rootView.findViewById(R.id.edt_otp6)
        otpInputFull = rootView.findViewById(R.id.edt_otp_full)
        noticeStartView =
            rootView.findViewById(R.id.tv_confirm_notice_start)
        noticeEndView =
            rootView.findViewById(R.id.tv_confirm_notice_end)
        sendSmsButton = rootView.findViewById(R.id.btn_send_sms)
        // Must follow the lookups above, since it writes into the notice views and the SMS button.
        loadArguments()
        // Only the full input is watched; the boxes are written by onTextChanged and never read.
        otpInputFull!!.addTextChangedListener(this)
        otpInput1!!.onFocusChangeListener = this
        otpInput2!!.onFocusChangeListener = this
        otpInput3!!.onFocusChangeListener = this
        otpInput4!!.onFocusChangeListener = this
        otpInput5!!.onFocusChangeListener = this
        otpInput6!!.onFocusChangeListener = this

        // The boxes also get the key listener, but onKey acts only on the full input and returns
        // false for them.
        otpInput1!!.setOnKeyListener(this)
        otpInput2!!.setOnKeyListener(this)
        otpInput3!!.setOnKeyListener(this)
        otpInput4!!.setOnKeyListener(this)
        otpInput5!!.setOnKeyListener(this)
        otpInput6!!.setOnKeyListener(this)
        otpInputFull!!.setOnKeyListener(this)
        // The focus listener is already attached, so this focus moves at once to the full input
        // and opens the keyboard.
        otpInput1!!.requestFocus()
        val confirmButton =
            rootView.findViewById<Button>(R.id.btn_confirm)
        val closeButton =
            rootView.findViewById<ImageButton>(R.id.btn_close)
        confirmButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        sendSmsButton!!.setOnClickListener(this)
        return rootView
    }

    /**
     * Tapping any box gains focus, which is handed to the full input so that digits always land
     * there.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.edt_otp1 || v.id == R.id.edt_otp2 || v.id == R.id.edt_otp3
            || v.id == R.id.edt_otp4 || v.id == R.id.edt_otp5 || v.id == R.id.edt_otp6
        ) {
            if (hasFocus) {
                // The full input is made focusable first, because requestFocus has no effect on a
                // view that cannot take focus.
                otpInputFull?.isFocusable = true
                otpInputFull?.isFocusableInTouchMode = true
                otpInputFull?.requestFocus()
                otpInputFull?.let {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is asked for explicitly, because moving focus in code does not
                    // show it.
                    imm.showSoftInput(otpInputFull, 0)
                }
            }
        }
    }

    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            // Delete is handled by hand. The box matching the current length is cleared, then the
            // last character is dropped. For example, "1234" clears box 4, becomes "123" and the
            // cursor goes to 3. The setText also fires onTextChanged for length 3.
            if (view.id == R.id.edt_otp_full && keyCode == KeyEvent.KEYCODE_DEL) {
                if (otpInputFull!!.text!!.length == 6) {
                    otpInput6!!.setText("")
                } else if (otpInputFull!!.text!!.length == 5) {
                    otpInput5!!.setText("")
                } else if (otpInputFull!!.text!!.length == 4) {
                    otpInput4!!.setText("")
                } else if (otpInputFull!!.text!!.length == 3) {
                    otpInput3!!.setText("")
                } else if (otpInputFull!!.text!!.length == 2) {
                    otpInput2!!.setText("")
                } else if (otpInputFull!!.text!!.length == 1) {
                    otpInput1!!.setText("")
                }
                if (otpInputFull!!.text!!.length > 0) {
                    otpInputFull!!.setText(
                        otpInputFull!!.text!!.subSequence(
                            0,
                            otpInputFull!!.text!!.length - 1
                        )
                    )
                    // setText puts the cursor at the start, so it is moved back to the end for the
                    // next digit.
                    otpInputFull!!.setSelection(otpInputFull!!.text!!.length)
                }
                // Consuming the key stops the editor's own delete from removing a second
                // character.
                return true
            }
        }
        // Every other key, and any key from a box, keeps its default handling.
        return false
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {
    }

    /**
     * All highlights are reset first, then the box for the next character is highlighted. Only the
     * box for the newest character is written, and later boxes are cleared. For example, s = "12"
     * puts 2 in box 2, clears boxes 3 to 6 and highlights box 3. Earlier boxes keep what previous
     * calls wrote.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        resetOtpBackground(otpInput1)
        resetOtpBackground(otpInput2)
        resetOtpBackground(otpInput3)
        resetOtpBackground(otpInput4)
        resetOtpBackground(otpInput5)
        resetOtpBackground(otpInput6)
        when (s.length) {
            // Empty text clears box 1 and highlights it as the place for the first digit.
            0 -> {
                otpInput1?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput1!!.setText("")
            }
            1 -> {
                otpInput1?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput1!!.setText(s.get(0).toString() + "")
                otpInput2!!.setText("")
                otpInput3!!.setText("")
                otpInput4!!.setText("")
                otpInput5!!.setText("")
                otpInput6!!.setText("")
            }
            2 -> {
                otpInput3?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput2!!.setText(s.get(1).toString() + "")
                otpInput3!!.setText("")
                otpInput4!!.setText("")
                otpInput5!!.setText("")
                otpInput6!!.setText("")
            }
            3 -> {
                otpInput4?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput3!!.setText(s.get(2).toString() + "")
                otpInput4!!.setText("")
                otpInput5!!.setText("")
                otpInput6!!.setText("")
            }
            4 -> {
                otpInput5?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput4!!.setText(s.get(3).toString() + "")
                otpInput5!!.setText("")
                otpInput6!!.setText("")
            }
            5 -> {
                otpInput6?.background =
                    hostContext.resources.getDrawable(R.drawable.edt_fix_bg_focus)
                otpInput5!!.setText(s.get(4).toString() + "")
                otpInput6!!.setText("")
            }
            // At six characters nothing is highlighted, the last box gets the final digit and the
            // keyboard is hidden.
            6 -> {
                resetOtpBackground(otpInput5)
                otpInput6!!.setText(s.get(5).toString() + "")
                otpInput6?.let {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
            else -> {
            }
        }
    }

    /**
     * A null box is skipped.
     */
    fun resetOtpBackground(otpInput: TextInputEditText?) {
        otpInput?.background = hostContext.resources.getDrawable(R.drawable.edt_fix_bg_normal)
    }

    /**
     * status and error_code are required, and a missing one throws into the catch below.
     * first_login is optional and reads as 0 when absent.
     */
    fun onConfirmResponse(response: JSONObject) {
        logger!!.log(response.toString())
        dismissLoading()
        try {
            val status = response.getBoolean("status")
            val errorCode = response.getInt("error_code")
            val firstLogin = response.optInt("first_login")
            // The Facebook logout runs on every response that has both fields, before success is
            // known.
            LoginManager.getInstance().logOut()
            if (status && errorCode == 0) {
                Analytics.logEvent(
                    "api_confirm_mobile",
                    "success",
                    "success"
                )
                val session = SessionParser.parseSession(response)
                // If no session can be parsed, nothing more happens: no dialog is shown and the
                // screen stays open.
                if (session != null) {

                    dataManager!!.saveSession(session)
                    // first_login 0 counts as a login only; any other value also records a sign-up
                    // with the session's userId.
                    if (firstLogin == 0) {
                        Analytics.logLogin("splay_mobile")
                    } else {
                        Analytics.logSignUp("splay_mobile")
                        Analytics.logLogin("splay_mobile", session.userId)
                    }
                    // The session is broadcast locally and passed to handleLoginSuccess before the
                    // activity finishes.
                    val intent = Intent("com.brileren.login.success")
                    val bundle = Bundle()
                    bundle.putParcelable("com.valraren.gamesdk.user", session)
                    intent.putExtras(bundle)
                    LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent)
                    AppUtils.handleLoginSuccess(hostContext, session.userName)

                    if (hostContext != null) {
                        // A finish already in progress is not repeated.
                        if (!(hostContext as Activity).isFinishing) {
                            requireActivity().setResult(Activity.RESULT_OK)
                            (hostContext as Activity).finish()
                        }
                    }
                }
            } else {
                // optString yields an empty string when the server sends no message, so the dialog
                // may show no text.
                val message =
                    response.optString("message")
                Analytics.logEvent(
                    "api_confirm_mobile",
                    "error",
                    "error: " + message
                )
                DialogHelper.showDialog(
                    hostContext,
                    hostContext.resources.getString(R.string.title_login_err), message,
                    DialogDismissListener()
                )
            }
        } catch (e: Exception) {
            // Any failure while handling the response is printed and otherwise ignored, and the
            // screen stays as it was.
            e.printStackTrace()
        }
    }

    /**
     * Only analytics are recorded here; neither success nor failure changes the screen.
     */
    fun onRegisterResponse(response: JSONObject) {
        logger!!.log(response.toString())
        dismissLoading()
        try {
            val status = response.getBoolean("status")
            val errorCode = response.getInt("error_code")
            if (status && errorCode == 0) {
                Analytics.logEvent(
                    "api_register_mobile",
                    "success",
                    "success",
                    0L
                )
            } else {
                // For error -701 the code is logged instead of the server message.
                if (errorCode == -701) {
                    Analytics.logEvent(
                        "api_register_mobile",
                        "error",
                        "error: " + errorCode,
                        0L
                    )
                } else {
                    val message =
                        response.optString("message")
                    // Other errors log the message after passing it through
                    // AppUtils.truncateTo100.
                    Analytics.logEvent(
                        "api_register_mobile",
                        "error", AppUtils.truncateTo100(message).toString() + "",
                        0L
                    )
                }
            }
        } catch (e: JSONException) {
            // Only JSON errors are caught here, unlike the broader catch in onConfirmResponse.
            e.printStackTrace()
        }
    }
}
