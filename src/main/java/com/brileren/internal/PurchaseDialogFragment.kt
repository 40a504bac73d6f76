/*
 * Shows a dialog whose title and message come from the fragment arguments, and hides the host
 * activity's root_view layout when this fragment's view is created.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valraren.splay.R

internal class PurchaseDialogFragment : BaseFragment() {
    override fun setupViews() {}
    override fun initData() {
        showDialogFromArguments()
        hostContext?.let {          Analytics.logScreen(getActivity(), "iap") }
    }
    fun showDialogFromArguments() {
        if (getArguments() != null) {
            arguments = getArguments()
            // No dialog appears unless title_dialog is present; message_dialog is read alongside
            // it and is null if that key is absent.
            if (arguments!!.containsKey("title_dialog")) {
                dialogTitle = arguments!!.getString("title_dialog")
                dialogMessage = arguments!!.getString("message_dialog")

                DialogHelper.showDialog(hostContext, dialogTitle,  dialogMessage, FinishActivityListener(this))
            }
        }
    }

    private var arguments: Bundle? = null
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Reaches into the host activity's layout, so the activity must hold a LinearLayout with
        // id root_view, or this throws before the super call.
        requireActivity().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
