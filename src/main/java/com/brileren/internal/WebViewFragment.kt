/*
 * Shows a titled page in a WebView chosen by the "link" argument. For "tos" and "privacy" it loads
 * the server URL for the current language from SessionManager, or a bundled asset page when none
 * is set. Any other value loads as a URL if it contains "http". onCreateView reads the argument
 * before choosing the URL, and setupViews picks the title from the same linkType. The close button
 * pops the back stack.
 */
package com.brileren.internal

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import com.valraren.splay.R

class WebViewFragment : BaseFragment() {
    /**
     * Stays empty until loadArguments runs in onCreateView.
     */
    private var linkType: String = ""

    override fun setupViews() {
        if (TextUtils.equals("tos", linkType)) {
            setTitleText(getString(R.string.lbl_title_tos))
        } else if (TextUtils.equals("privacy", linkType)) {
            setTitleText(getString(R.string.lbl_pivacy_policy))
        } else {
            setTitleText(getString(R.string.lbl_news))
        }
    }

    override fun initData() {}

    private fun loadArguments() {
        if (arguments != null) {
            val bundle = requireArguments()
            if (bundle.containsKey("link")) {
                val link = bundle.getString("link")
                // A "link" key mapped to null throws NullPointerException here.
                linkType = link!!
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web, container, false)

        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)

        loadArguments()

        btnClose.setOnClickListener { closeFragment(this@WebViewFragment, it) }

        val webView = view.findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true

        // The privacy URL is computed first and is kept for any link that is neither "tos" nor
        // "privacy" and has no "http". For example, an empty link shows the privacy page under the
        // news title.
        var url = ""
        // The asset fallback is used only when both the English and the Vietnamese URLs are empty;
        // the Cambodian URL does not count toward this check.
        if (TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyUrlEnglish)
                && TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyUrlVietnamese)) {
            url = String.format("file:///android_asset/privacy_%s.html", getString(R.string.language))
        } else {
            if ("vi" == getString(R.string.language)) {
                url = SessionManager.getInstance(hostContext)!!.privacyUrlVietnamese.toString()
            } else if ("km" == getString(R.string.language)) {
                url = SessionManager.getInstance(hostContext)!!.privacyUrlCambodian.toString()
            } else {
                url = SessionManager.getInstance(hostContext)!!.privacyUrlEnglish.toString()
            }
        }
        // Makes the same choice for terms of service, with privacyTermOfService as the English and
        // default entry.
        if (TextUtils.equals("tos", linkType)) {
            if (TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyTermOfService)
                    && TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyTermOfServiceVietnamese)) {
                url = String.format("file:///android_asset/tos_%s.html", getString(R.string.language))
            } else {
                if ("vi" == getString(R.string.language)) {
                    url = SessionManager.getInstance(hostContext)!!.privacyTermOfServiceVietnamese.toString()
                } else if ("km" == getString(R.string.language)) {
                    url = SessionManager.getInstance(hostContext)!!.privacyTermOfServiceCambodian.toString()
                } else {
                    url = SessionManager.getInstance(hostContext)!!.privacyTermOfService.toString()
                }
            }
        } else if (TextUtils.equals("privacy", linkType)) {
            if (TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyUrlEnglish)
                    && TextUtils.isEmpty(SessionManager.getInstance(hostContext)!!.privacyUrlVietnamese)) {
                url = String.format("file:///android_asset/privacy_%s.html", getString(R.string.language))
            } else {
                if ("vi" == getString(R.string.language)) {
                    url = SessionManager.getInstance(hostContext)!!.privacyUrlVietnamese.toString()
                } else if ("km" == getString(R.string.language)) {
                    url = SessionManager.getInstance(hostContext)!!.privacyUrlCambodian.toString()
                } else {
                    url = SessionManager.getInstance(hostContext)!!.privacyUrlEnglish.toString()
                }
            }
        } else {
            // A link containing "http" anywhere in it is loaded exactly as given.
            if (linkType.contains("http")) {
                url = linkType
            }
        }

        webView.loadUrl(url)

        return view
    }

    companion object {
        /**
         * Pops the top back-stack entry of the fragment's manager. This closes the page when it
         * was added with addToBackStack, as PrivacyPolicySpan does.
         */
        fun closeFragment(fragment: WebViewFragment, v: View) {
            fragment.requireFragmentManager().popBackStack()
        }
    }
}
