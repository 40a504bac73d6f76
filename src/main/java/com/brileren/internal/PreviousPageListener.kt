package com.brileren.internal

import android.view.View

class PreviousPageListener(var host: PagerHost) : View.OnClickListener {
    override fun onClick(view: View) {
        // Does nothing on page 0; otherwise steps back one page with a smooth scroll.
        if (host.currentPage > 0) {
            --host.currentPage
            host.viewPager.setCurrentItem(host.currentPage, true)
        }
    }

}
