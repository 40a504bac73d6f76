/*
 * Shows the final screen of the update-info flow after a successful OTP check. The title and back
 * button are hidden, and the close button is hidden when forceUpdate is 1. Building the view
 * resets the player info in dataManager. Confirm finishes the activity with RESULT_OK, and close
 * dismisses the parent dialog first. Both show the SDK popup.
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
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.valraren.splay.R

class UpdateInfoSuccessFragment : BaseFragment(), View.OnClickListener {

    private lateinit var confirmButton: Button
    private lateinit var closeButton: ImageButton
    private lateinit var backButton: ImageButton

    /**
     * Logs a screen view under logTag, which requires hostContext to be an Activity or the cast
     * throws.
     */
    override fun initData() {
        val activity = hostContext as Activity
        Analytics.logScreen(activity, logTag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_update_info_success, container, false)

        closeButton = view.findViewById(R.id.btn_close)
        backButton = view.findViewById(R.id.btn_back)
        confirmButton = view.findViewById(R.id.btn_confirm_info)

        val layoutTitle = view.findViewById<LinearLayout>(R.id.ll_title)
        layoutTitle.visibility = View.GONE
        backButton.visibility = View.GONE

        if (dataManager.forceUpdate == 1) {
            closeButton.visibility = View.GONE
        }

        // Runs each time the view is created, clearing the player details gathered in the earlier
        // steps.
        dataManager.resetPlayerInfo()

        confirmButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        return view
    }

    override fun setupViews() { }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm_info -> {
                // Uses the same 1000 ms debounce on the inherited requestTimestamp as the OTP
                // screen.
                if (SystemClock.elapsedRealtime() - requestTimestamp >= 1000) {
                    requestTimestamp = SystemClock.elapsedRealtime()
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()

                    AppUtils.showSdkPopup(hostContext)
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
                val fragmentManager = requireParentFragment().childFragmentManager
                // The tag must match the one used when checkOtpListener added this fragment, or
                // the !! throws. The cast throws if the parent is not a DialogFragment.
                val fragment = fragmentManager.findFragmentByTag("FragmentUpdateInfoSuccess")!!
                if (fragment.parentFragment != null) {
                    (fragment.parentFragment as DialogFragment).dismiss()
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
                AppUtils.showSdkPopup(hostContext)
            }

            R.id.btn_back -> {
                // Hands back handling to the activity; the back button is hidden in onCreateView.
                requireActivity().onBackPressed()
            }
        }
    }
}
