/*
 * Underlined clickable text for the terms screen. A click puts a WebViewFragment with link "tos"
 * into R.id.frag_dialog_info on the host's fragment manager. The change is added to the back
 * stack, so Back returns to the previous content.
 */
package com.brileren.internal

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.valraren.splay.R

class TermsClickableSpan( val host: TermsFragment) : ClickableSpan() {
    override fun onClick(view: View) {
        view.cancelPendingInputEvents()
        val webViewFragment: Fragment = WebViewFragment()
        val b = Bundle()
        b.putString("link", "tos")
        val fragmentTransaction = host.requireFragmentManager().beginTransaction()
        webViewFragment.arguments = b
        fragmentTransaction.replace(R.id.frag_dialog_info, webViewFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = true
    }
}
