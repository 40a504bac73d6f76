/*
 * When its view is created, hides the activity's root_view layout. In initData it calls
 * AppUtils.showKolDetailDialog with the fragment manager and host context, then logs the "iap"
 * screen.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valraren.splay.R

class IapFragment : BaseFragment() {

    override fun setupViews() {
    }

    override fun initData() {
        // Runs before the hostContext null check, which guards only the screen log.
        AppUtils.showKolDetailDialog(this.requireFragmentManager(), hostContext)
        if (hostContext != null) {
            Analytics.logScreen(activity, "iap")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // root_view is found in the activity's layout, not this fragment's; GONE also removes the
        // space it took.
        requireActivity().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
