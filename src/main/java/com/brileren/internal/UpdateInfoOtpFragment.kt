/*
 * Runs the OTP step of an update-info flow. It copies player and guardian details from the
 * fragment arguments into dataManager, sends an OTP request as soon as the view is built, and
 * confirms the code the user types. onClick depends on onCreateView having run, because it reads
 * the lateinit views and the dataManager values set there. The send request's registerListener
 * stores request_id in dataManager, and the confirm request passes that id back. checkOtpListener
 * then swaps in UpdateInfoSuccessFragment, while the close and back buttons leave through the
 * parent DialogFragment or the back stack.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.valraren.splay.R

import org.json.JSONObject

class UpdateInfoOtpFragment : BaseFragment(), View.OnClickListener {

    private lateinit var titleText: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var backButton: ImageButton
    private lateinit var confirmButton: Button
    internal lateinit var sendOtpText: TextView
    internal lateinit var resendOtpText: TextView
    private lateinit var noticeText: TextView
    private lateinit var otpInput: TextInputEditText

    /**
     * These hold the values last read from the arguments. Each starts empty and is written only in
     * onCreateView.
     */
    private var userName = ""
    private var dateTime = ""
    private var phoneNumber = ""
    private var guardianDateTime = ""
    private var guardianPhone = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_update_info_s3, container, false)

        closeButton = view.findViewById(R.id.btn_close)
        backButton = view.findViewById(R.id.btn_back)
        confirmButton = view.findViewById(R.id.btn_confirm_info)

        titleText = view.findViewById(R.id.title)
        val titleText2 = view.findViewById<TextView>(R.id.title2)

        // This screen uses a single title, so the second title view is hidden.
        titleText2.visibility = View.GONE
        titleText.text = hostContext.getString(R.string.txt_confirm_info)

        otpInput = view.findViewById(R.id.edt_otp1)


        // When forceUpdate is 1, the close button is hidden, so this screen cannot dismiss the
        // flow through it.
        if (dataManager.forceUpdate == 1) closeButton.visibility = View.GONE

        confirmButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        sendOtpText = view.findViewById(R.id.tv_sent_otp)
        resendOtpText = view.findViewById(R.id.tv_sent_otp_again)
        this.noticeText = view.findViewById(R.id.tv_confirm_notice_end)

        sendOtpText.setOnClickListener(this)

        // Each key present in the arguments overwrites the matching dataManager value, and a
        // missing key leaves the stored value alone. A key present with a null value throws at its
        // !!.
        val args = arguments
        if (args != null) {
            if (args.containsKey("user_name_update")) {
                userName = args.getString("user_name_update")!!
                dataManager.playerUsername = userName
            }
            if (args.containsKey("date_time_update")) {
                dateTime = args.getString("date_time_update")!!
                dataManager.playerDatetime = dateTime
            }
            if (args.containsKey("phone_number_update")) {
                phoneNumber = args.getString("phone_number_update")!!
                dataManager.playerPhoneNumber = phoneNumber
            }
            if (args.containsKey("guardian_user_name")) {
                val guardianName = args.getString("guardian_user_name")!!
                // The guardian name is written straight to preferences and committed synchronously
                // under the dataManager lock, unlike the other fields, which go through
                // dataManager properties.
                synchronized(dataManager) {
                    dataManager.editor!!.putString(
                        "com.valraren.gamesdk.pref.guardian_username",
                        guardianName
                    )
                    dataManager.editor!!.commit()
                }
            }
            if (args.containsKey("guardian_date_time")) {
                guardianDateTime = args.getString("guardian_date_time")!!
                dataManager.setGuardianDatetime(guardianDateTime)
            }
            if (args.containsKey("guardian_phone_number")) {
                guardianPhone = args.getString("guardian_phone_number")!!
                dataManager.guardianPhoneNumber = guardianPhone
            }

            // The notice names the player's phone when one is set and the guardian's otherwise.
            // For example, an empty playerPhoneNumber shows guardianPhoneNumber. This runs only
            // when arguments exist.
            if (!TextUtils.isEmpty(dataManager.playerPhoneNumber)) {
                this.noticeText.text = getString(R.string.confirm_otp_2, dataManager.playerPhoneNumber)
            } else {
                this.noticeText.text = getString(R.string.confirm_otp_2, dataManager.guardianPhoneNumber)
            }
        }

        // The OTP is sent and the countdown starts as soon as the screen opens, the same as
        // after a tap on tv_sent_otp.
        onClick(sendOtpText)

        // Focuses the OTP field and asks the input method to show the keyboard for it.
        otpInput.requestFocus()
        if (otpInput != null) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(otpInput, 0)
        }

        return view
    }

    /**
     * Saves 3 as the flow's position, committed synchronously under the dataManager lock.
     */
    override fun setupViews() {
        synchronized(dataManager) {
            dataManager.editor!!.putInt("com.valraren.gamesdk.position_update_info", 3)
            dataManager.editor!!.commit()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm_info -> {
                // Taps are debounced against the inherited requestTimestamp. If the last accepted
                // tap was at 5000 ms, a tap at 5600 ms gets the too-fast toast, and one at 6000 ms
                // is accepted and resets the timestamp.
                if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000) {
                    requestTimestamp = SystemClock.elapsedRealtime()
                    // The length must be 4 to 6 characters: "123" gets the must-input toast and
                    // "12345" is sent. The characters themselves are not checked here.
                    if (otpInput.text.toString().length >= 4 && otpInput.text.toString().length <= 6) {
                        // This is the id that registerListener stored. If the send response has
                        // not arrived or failed, it is whatever value was stored before.
                        val requestId = dataManager.requestId
                        if (AppUtils.isNetworkConnected(activity)) {
                            networkHelper.confirmRegisterOtp(
                                logTag,
                                otpInput.text.toString(),
                                requestId.toString(),
                                checkOtpListener,
                                createErrorListener("api_register_account", hostContext.getString(R.string.maintain_error_message))
                            )
                        } else {
                            Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(hostContext, getString(R.string.must_input_otp), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    ToastUtils.showToast(
                        hostContext,
                        R.string.message_click_too_fast,
                        hostContext,
                        Toast.LENGTH_SHORT
                    )
                }
            }
            R.id.btn_close -> {
                // Finds this screen by tag in the parent's child fragment manager, and the !!
                // throws if the screen was added under another tag. Only when that fragment has a
                // parent is the dialog dismissed and the activity finished with RESULT_OK. The SDK
                // popup is shown in both cases.
                val fragmentManager = requireParentFragment().childFragmentManager
                val fragment = fragmentManager.findFragmentByTag("FragmentUpdateInfoS3")!!
                fragment.parentFragment?.let { parent ->
                    (parent as DialogFragment).dismiss()
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
                AppUtils.showSdkPopup(hostContext)
            }
            // Returns to the previous step by popping the back stack at once.
            R.id.btn_back -> requireFragmentManager().popBackStackImmediate()
            R.id.tv_sent_otp -> {
                // Swaps the send label for the resend label before the countdown starts. The
                // countdown is given this fragment.
                sendOtpText.visibility = View.GONE
                resendOtpText.visibility = View.VISIBLE

                val timer = OtpCountdownTimer(this)
                timer.start()

                // The countdown runs even when offline; only the request is skipped and a network
                // toast shown.
                if (AppUtils.isNetworkConnected(activity)) {
                    // Each of these dataManager values must be non-null or its !! throws. The
                    // guardian date is read straight from preferences under the lock, with an
                    // empty string when the key is absent.
                    val playerName = dataManager.playerUsername!!
                    val playerPhone = dataManager.playerPhoneNumber!!
                    val playerDate = dataManager.playerDatetime!!
                    val guardianName = dataManager.guardianUsername!!
                    val guardianPhone = dataManager.guardianPhoneNumber!!
                    val guardianDate = synchronized(dataManager) {
                        dataManager.prefs!!.getString("com.valraren.gamesdk.pref.guardian_datetime", "")
                    }!!

                    // The result arrives in registerListener. Errors go to a listener that uses
                    // getString(R.string.unknown_error) as its message.
                    networkHelper!!.sendRegisterOtp(
                        logTag,
                        playerName,
                        playerPhone,
                        playerDate,
                        guardianName,
                        guardianPhone,
                        guardianDate,
                        registerListener,
                        createErrorListener(logTag, getString(R.string.unknown_error))
                    )
                } else {
                    Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * On success, request_id is kept for the later confirm call. Any other response shows the
     * server message and leaves dataManager.requestId unchanged.
     */
    private val registerListener = Response.Listener<JSONObject> { response ->
        dismissLoading()
        dismissLoading()
        try {
            val status = response.optBoolean("status")
            val errCode = response.optInt("error_code")
            // optInt yields 0 when request_id is missing or not numeric.
            val requestId = response.optInt("request_id")

            if (status && errCode == 0) {
                dataManager.requestId = requestId
            } else {
                val message = response.optString("message")
                Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // A malformed response is ignored
        }
    }

    /**
     * On status true with error_code 0, replaces frag_dialog_info with UpdateInfoSuccessFragment
     * under the tag FragmentUpdateInfoSuccess. That is the tag the success screen's close button
     * looks up. Any other response shows the server message, and a malformed one is ignored.
     */
    private val checkOtpListener = Response.Listener<JSONObject> { response ->
        dismissLoading()
        dismissLoading()
        try {
            val status = response.optBoolean("status")
            val errCode = response.optInt("error_code")

            if (status && errCode == 0) {
                val successFragment = UpdateInfoSuccessFragment()
                val transaction = requireFragmentManager().beginTransaction()
                // Putting the transaction on the back stack means popping it returns to this OTP
                // screen.
                transaction.addToBackStack(null)
                transaction.replace(R.id.frag_dialog_info, successFragment, "FragmentUpdateInfoSuccess")
                transaction.commit()
            } else {
                val message = response.optString("message")
                Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // A malformed response is ignored
        }
    }

    /**
     * No data needs loading for this step.
     */
    override fun initData() { }
}
