package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

/**
 * Step 1 of the update-info dialog (tag "FragmentUpdateInfoS1"). Shows the terms and privacy
 * links, each opening WebViewFragment in frag_dialog_info, then goes on to UpdateInfoOtpFragment.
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

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm_info -> {
                if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000) {
                    requestTimestamp = SystemClock.elapsedRealtime()
                    // Back from the OTP step returns here.
                    val transaction = requireFragmentManager().beginTransaction()
                    transaction.replace(R.id.frag_dialog_info, UpdateInfoOtpFragment(), "FragmentUpdateInfoS3")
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
