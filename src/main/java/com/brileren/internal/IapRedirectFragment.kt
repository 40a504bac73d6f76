/*
 * Hides the activity's root_view layout while the fragment is created. If its arguments carry a
 * type_dialog_frag value, it shows the SDK dialog for that value through AppUtils.showDialogSdk.
 * It also logs the iap screen.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valraren.splay.R

class IapRedirectFragment : BaseFragment() {

	var argumentsBundle: Bundle? = null

	override fun initData() {
		if (getArguments() != null) {
			argumentsBundle = getArguments()
			if (argumentsBundle!!.containsKey("type_dialog_frag")) {
				val topic = argumentsBundle!!.getString("type_dialog_frag")
				AppUtils.showDialogSdk(topic!!, requireFragmentManager())
			}
		}

		if (hostContext != null) {
			Analytics.logScreen(activity, "iap")
		}
	}

	override fun setupViews() {
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// root_view is looked up in the activity rather than in this fragment's view, and
		// requireActivity throws if the fragment is not attached.
		requireActivity().findViewById<LinearLayout>(R.id.root_view).setVisibility(View.GONE)
		return super.onCreateView(inflater, container, savedInstanceState)
	}

	override fun onDestroy() {
		super.onDestroy()
	}

}
