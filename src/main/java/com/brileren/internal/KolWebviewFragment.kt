/*
 * Shows the page named by the WEBVIEW_LINK argument in a WebView, with a close button that
 * dismisses the hosting dialog and finishes the activity with RESULT_OK.
 */
package com.brileren.internal

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

class KolWebviewFragment : BaseFragment() {
    var url = ""

    override fun setupViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without the argument, url stays empty.
        if (args != null && args.containsKey("WEBVIEW_LINK")) {
            url = args.getString("WEBVIEW_LINK", "")
        }
    }
    override fun initData() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_web_kol, container, false)
        val btnClose = rootView.findViewById<ImageButton>(R.id.btn_close)
        // Requires a parent fragment whose child manager holds a fragment tagged
        // FragmentWebviewXsolla; if that fragment has a parent, it must be a DialogFragment or the
        // cast throws.
        btnClose.setOnClickListener(View.OnClickListener { view: View? ->
            val kolFragment = requireParentFragment().childFragmentManager.findFragmentByTag("FragmentWebviewXsolla")
            if (kolFragment!!.parentFragment != null) (kolFragment.parentFragment as DialogFragment?)!!.dismiss()
            requireActivity().setResult(RESULT_OK)
            requireActivity().finish()
        })
        val webview = rootView.findViewById<WebView>(R.id.webview_kol)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        // JavaScript and DOM storage are on for the page, and responses are never served from the
        // cache.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Pages loaded over https may not load http resources.
        webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Page navigation callbacks go to KolWebPageClient, which receives this fragment.
        webview.webViewClient = KolWebPageClient(this)
        webview.loadUrl(url)
        return rootView
    }
}
