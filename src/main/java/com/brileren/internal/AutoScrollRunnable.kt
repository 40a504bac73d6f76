/*
 * Moves the banner's pager forward one page per run and reposts itself on the banner's handler, so
 * each run schedules the next one after autoScrollDelay.
 */
package com.brileren.internal

class AutoScrollRunnable(private val banner: NewsBannerFragment) : Runnable {
    override fun run() {
        if (banner.pagerAdapter != null) {
            val size = banner.pagerAdapter!!.count
            // Position goes back to the first page once it equals the adapter count; with no
            // adapter it just keeps increasing.
            if (size == banner.position) {
                banner.position = 0
            } else {
                banner.position++
            }
        } else {
            banner.position++
        }
        banner.viewPager.setCurrentItem(banner.position, true)
        banner.handler.postDelayed(this, banner.autoScrollDelay)
    }
}
