/*
 * Moves the host fragment's pager back one page with smooth scrolling, and stops at page 0 so
 * position never goes negative.
 */
package com.brileren.internal

import android.view.View

class PreviousPageListener(var host: NewsBannerFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (host.position > 0) {
            --host.position
            host.viewPager.setCurrentItem(host.position, true)
        }
    }

}
