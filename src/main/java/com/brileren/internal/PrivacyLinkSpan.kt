/*
 * Underlined clickable span that, on tap, opens a WebViewFragment with link "privacy" in the
 * host's frag_dialog_info container and puts it on the back stack.
 */
package com.brileren.internal

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.valraren.splay.R

class PrivacyLinkSpan(private val host: TermsFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Cancels pending input events on the tapped view so queued taps or long presses do not
        // fire after the click.
        widget.cancelPendingInputEvents()
        val args = Bundle()
        args.putString("link", "privacy")
        val ft = host.requireFragmentManager().beginTransaction()
        val authScreenFragment = WebViewFragment()
        authScreenFragment.arguments = args
        ft.replace(R.id.frag_dialog_info, authScreenFragment)
        // Adding to the back stack lets Back return to the screen the span was tapped on.
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
    }
}
