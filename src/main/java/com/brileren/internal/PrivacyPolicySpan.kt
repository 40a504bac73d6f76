/*
 * Underlined clickable text that opens a WebViewFragment with the privacy page in
 * frag_dialog_info. The fragment is pushed on the back stack, so back or the page's close button
 * returns to the replaced screen.
 */
package com.brileren.internal

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.valraren.splay.R

class PrivacyPolicySpan(private val fragment: TermsFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Drops pending input events on the widget so that the same tap is not handled again.
        widget.cancelPendingInputEvents()

        val bundle = Bundle()
        // WebViewFragment reads "link"; the value "privacy" selects both the privacy title and the
        // privacy URL.
        bundle.putString("link", "privacy")

        val nextFragment = WebViewFragment()
        val fragmentManager = fragment.requireFragmentManager()
        val transaction = fragmentManager.beginTransaction()

        nextFragment.arguments = bundle
        transaction.replace(R.id.frag_dialog_info, nextFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
    }
}
