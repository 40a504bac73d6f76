/*
 * The dialog window background is made transparent and the container is clipped to its outline.
 * Then one child fragment is chosen from the link argument and placed into the container with a
 * transaction.
 */
package com.brileren.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

/**
 * Hosts a web page for `link` or a detail screen for `detailId` in the child fragment container of
 * a dialog. Both are kept in the fragment's arguments, so the system can recreate it.
 */
class LinkDialogFragment() : DialogFragment() {

    /**
     * Packs detailId under "id" and link under "link"; the system uses the no-argument constructor
     * when it recreates the fragment.
     */
    constructor(detailId: Int, mContext: Context, link: String) : this() {
        arguments = Bundle().apply { putInt("id", detailId); putString("link", link) }
    }

    /**
     * Read from the arguments on each access; a missing id reads as 0 and a missing link as empty,
     * and requireArguments throws if no arguments were set.
     */
    val detailId: Int get() = requireArguments().getInt("id")
    val link: String get() = requireArguments().getString("link", "")

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_image_button, container, false)
        // dialog!! throws when the fragment is not shown as a dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val container = rootView.findViewById<FrameLayout>(R.id.container_button_ingame)
        container.clipToOutline = true
        // Any link containing "http" picks the web view, so https links match too; otherwise,
        // including an empty link, the detail screen is shown for detailId.
        if (!TextUtils.isEmpty(link) && link.contains("http")) {
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val arguments = Bundle()
            arguments.putString("WEBVIEW_LINK", link)
            val webViewFragment = LinkWebViewFragment()
            webViewFragment.setArguments(arguments)
            fragmentTransaction.replace(R.id.container_button_ingame, webViewFragment, "WebviewFragment")
            fragmentTransaction.commit()
        } else {
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val arguments = Bundle()
            arguments.putInt("id", detailId)
            val detailFragment = DetailFragment()
            detailFragment.setArguments(arguments)
            fragmentTransaction.replace(R.id.container_button_ingame, detailFragment, "Fragment_Detail")
            // Only the detail screen is put on the back stack.
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        return rootView
    }
}
