/*
 * Shows a web page in a WebView inside a fragment. The page address comes from the WEBVIEW_LINK
 * argument in onCreate, so onCreateView must run afterwards to use it, and without that argument
 * the default address stays. Closing means finding the fragment tagged WebviewFragment among the
 * parent fragment's children and dismissing that fragment's parent DialogFragment. An empty
 * address, or a tap on the close button, takes this path instead of loading a page.
 */
package com.brileren.internal

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

class LinkWebViewFragment : BaseFragment() {
    var url: String = "https://www.google.com/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            if (bundle.containsKey("WEBVIEW_LINK")) {
                // A key that is present but holds a null value also yields the empty default,
                // which the check below treats as invalid.
                val webviewLink = bundle.getString("WEBVIEW_LINK", "")
                url = webviewLink
                Log.d("WebViewFragment", "type = $webviewLink")
                if (url.isEmpty()) {
                    Toast.makeText(requireContext(), "Đường dẫn không hợp lệ", Toast.LENGTH_SHORT).show()
                    // The !! throws if no fragment tagged WebviewFragment exists. A parent that is
                    // not a DialogFragment makes the cast throw, while a null parent just skips
                    // the dismiss.
                    val webviewFragment = requireParentFragment().childFragmentManager.findFragmentByTag("WebviewFragment")!!
                    (webviewFragment.parentFragment as DialogFragment?)?.dismiss()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        val btn_close: ImageButton = view.findViewById(R.id.btn_close)

        btn_close.setOnClickListener {
            val webviewFragment = requireParentFragment().childFragmentManager.findFragmentByTag("WebviewFragment")!!
            (webviewFragment.parentFragment as DialogFragment?)?.dismiss()
        }
        // Returning before the WebView is set up means an empty address never reaches loadUrl. The
        // view is still returned because onCreateView must supply one.
        if (url.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show()
            val webviewFragment = requireParentFragment().childFragmentManager.findFragmentByTag("WebviewFragment")!!
            (webviewFragment.parentFragment as DialogFragment?)?.dismiss()
            return view
        }
        val webView: WebView = view.findViewById(R.id.webview)
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = false
            javaScriptCanOpenWindowsAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webChromeClient = JsConsoleChromeClient(this)
        webView.webViewClient = WebPageClient(this)
        Log.d("WebViewFragment", "type2 = $url")
        webView.loadUrl(url)
        return view
    }

    override fun setupViews() {
    }

    override fun initData() {
    }
}
