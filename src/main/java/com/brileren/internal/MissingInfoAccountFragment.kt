/*
 * Shows a fixed missing-information screen with the logo and lower divider hidden. Its only
 * action, the close button, ends the host activity with RESULT_OK, and the screen is logged to
 * analytics when data is initialised.
 */
package com.brileren.internal

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.valraren.splay.R

class MissingInfoAccountFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_missing_info_account, container, false)

        val closeButton = rootView!!.findViewById<ImageButton>(R.id.btn_close)

        val logo = rootView!!.findViewById<ImageView>(R.id.logo)
        // INVISIBLE rather than GONE keeps the logo's and divider's space in the layout, so the
        // views below do not shift up.
        logo.visibility = View.INVISIBLE

        val viewDividerBelow: View = rootView!!.findViewById(R.id.view_divider_below)
        viewDividerBelow.visibility = View.INVISIBLE

        closeButton.setOnClickListener { view -> finishWithResult(view) }
        return rootView
    }

    /**
     * The clicked view is ignored, and the click ends the whole activity, not just this fragment.
     */
    private fun finishWithResult(view: View) {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun setupViews() {
    }

    override fun initData() {
        // hostContext must be an Activity or null, or this cast throws.
        Analytics.logScreen(hostContext as Activity?, "missing_info_account")
    }
}
