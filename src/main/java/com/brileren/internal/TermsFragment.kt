package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Step 1 of the update-info dialog (tag "FragmentUpdateInfoS1"). Shows the terms and privacy
 * links, each opening WebViewFragment in frag_dialog_info, takes the player's (and guardian's)
 * info, then goes on to UpdateInfoOtpFragment with it.
 */
class TermsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_update_info_s1, container, false)
        val closeButton = rootView!!.findViewById<ImageButton>(R.id.btn_close)
        val confirmButton = rootView!!.findViewById<Button>(R.id.btn_confirm_info)
        val termsText = rootView!!.findViewById<TextView>(R.id.tv_terms)

        val text = SpannableStringBuilder(getString(R.string.txt_update_info_terms))
        text.append(getString(R.string.lbl_title_tos), TermsClickableSpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.append(getString(R.string.txt_update_info_and))
        text.append(getString(R.string.lbl_pivacy_policy), PrivacyPolicySpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.append(".")
        termsText.text = text
        // Without it the spans do not react to taps.
        termsText.movementMethod = LinkMovementMethod.getInstance()

        // When forceUpdate is 1 the close button is hidden, as on the later steps.
        if (dataManager.forceUpdate == 1) closeButton.visibility = View.GONE

        confirmButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        return rootView
    }

    override fun setupViews() {}

    override fun initData() {}

    /**
     * The entered player info as UpdateInfoOtpFragment's arguments, or null (with the field's error
     * shown) when something is missing. Name and birth date are always asked for; a player under 18
     * also gives the guardian's name, birth date and phone (and may leave the own phone empty, the
     * OTP then goes to the guardian), any other player gives a phone.
     */
    private fun playerInfo(): Bundle? {
        val fields = listOf(R.id.edt_player_name, R.id.edt_player_birthday, R.id.edt_player_phone,
            R.id.edt_guardian_name, R.id.edt_guardian_birthday, R.id.edt_guardian_phone)
            .map { rootView!!.findViewById<EditText>(it) }
        val text = fields.map { it.text.toString().trim() }
        val birthday = birthday(text[1])
        val adulthood = Calendar.getInstance()
        adulthood.add(Calendar.YEAR, -18)
        val minor = birthday != null && birthday.after(adulthood.time)
        val required = if (minor) listOf(0, 1, 3, 4, 5) else listOf(0, 1, 2)
        for (i in required) {
            val error = when {
                TextUtils.isEmpty(text[i]) -> getString(R.string.validator_empty)
                (i == 1 || i == 4) && birthday(text[i]) == null -> getString(R.string.validator_birthday)
                (i == 2 || i == 5) && !PhoneValidator.PHONE_PATTERN.matcher(text[i]).matches() -> getString(R.string.validator_phone)
                else -> null
            }
            if (error != null) {
                fields[i].error = error
                fields[i].requestFocus()
                return null
            }
        }
        val args = Bundle()
        args.putString("user_name_update", text[0])
        args.putString("date_time_update", text[1])
        args.putString("phone_number_update", text[2])
        args.putString("guardian_user_name", if (minor) text[3] else "")
        args.putString("guardian_date_time", if (minor) text[4] else "")
        args.putString("guardian_phone_number", if (minor) text[5] else "")
        return args
    }

    private fun birthday(text: String): Date? = try {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        format.isLenient = false
        if (text.length == 10) format.parse(text) else null
    } catch (e: ParseException) {
        null
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm_info -> {
                if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000) {
                    requestTimestamp = SystemClock.elapsedRealtime()
                    val args = playerInfo() ?: return
                    val otpFragment = UpdateInfoOtpFragment()
                    otpFragment.arguments = args
                    // Back from the OTP step returns here.
                    val transaction = requireFragmentManager().beginTransaction()
                    transaction.replace(R.id.frag_dialog_info, otpFragment, "FragmentUpdateInfoS3")
                    transaction.addToBackStack(null)
                    transaction.commit()
                } else {
                    ToastUtils.showToast(hostContext, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
                }
            }
            R.id.btn_close -> {
                // Closes the whole dialog like the close button of the later steps.
                parentFragment?.let { parent ->
                    (parent as DialogFragment).dismiss()
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
                AppUtils.showSdkPopup(hostContext)
            }
        }
    }
}
