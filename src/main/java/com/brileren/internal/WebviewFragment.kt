/*
 * Screen fragment that takes a WEBVIEW_LINK argument and opens it through
 * AppUtils.showWebViewDialog rather than showing content itself. initData copies the arguments,
 * stores linkUrl and logs the iap screen when hostContext is set.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valraren.splay.R

class WebviewFragment : BaseFragment() {

    /**
     * This private field shadows Fragment.arguments inside the class, so getArguments() is called
     * explicitly to read the real bundle.
     */
    private var arguments: Bundle? = null
    var linkUrl: String? = ""

    override fun setupViews() {}

    override fun initData() {
        processArguments()
        if (hostContext != null) {
            Analytics.logScreen(activity, "iap")
        }
    }

    fun processArguments() {
        if (getArguments() != null) {
            arguments = getArguments()
            if (arguments!!.containsKey("WEBVIEW_LINK")) {
                linkUrl = arguments!!.getString("WEBVIEW_LINK")
                AppUtils.showWebViewDialog(hostContext, requireFragmentManager(), linkUrl!!)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host activity's layout must contain root_view, or this line throws.
        requireActivity().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
