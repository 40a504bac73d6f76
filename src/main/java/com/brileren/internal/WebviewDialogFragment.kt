/*
 * Dialog that puts a KolWebviewFragment into its frag_dialog_kol container and passes the URL down
 * under the same WEBVIEW_LINK key. onCreateView only schedules the child transaction, which runs
 * after the inflated view holding the container has been returned.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

/**
 * Shows a KolWebviewFragment for linkUrl. The constructor keeps linkUrl in the fragment's
 * arguments, so the system can recreate it.
 */
class WebviewDialogFragment() : DialogFragment() {

    constructor(linkUrl: String) : this() {
        arguments = Bundle().apply { putString("WEBVIEW_LINK", linkUrl) }
    }

    /**
     * Read again on each access; without a WEBVIEW_LINK entry it falls back to empty, and with no
     * arguments at all requireArguments throws.
     */
    val linkUrl: String get() = requireArguments().getString("WEBVIEW_LINK", "")

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_webview_kol, container, false)

        // Replace the fragment inside the container
        showWebviewFragment()
        return view
    }

    fun showWebviewFragment() {
        val bundle = Bundle()
        bundle.putString("WEBVIEW_LINK", linkUrl)

        val transaction = childFragmentManager.beginTransaction()
        val webviewFragment = KolWebviewFragment()
        webviewFragment.arguments = bundle
        // replace removes any fragment the container already holds, so repeated calls leave one
        // child tagged FragmentWebviewXsolla.
        transaction.replace(R.id.frag_dialog_kol, webviewFragment, "FragmentWebviewXsolla")
        transaction.commit()
    }
}
