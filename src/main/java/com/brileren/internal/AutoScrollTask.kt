package com.brileren.internal

class AutoScrollTask(
    private val owner: NewsBannerFragment
) : Runnable {
    override fun run() {
        val adapter = owner.pagerAdapter
        if (adapter != null) {
            // Resets to 0 once position equals the adapter count. Without an adapter it
            // only increases.
            if (adapter.count == owner.position) {
                owner.position = 0
            } else {
                owner.position++
            }
        } else {
            owner.position++
        }

        owner.viewPager.setCurrentItem(owner.position, true)
        // Reposts itself, so scrolling continues until removed from the handler.
        owner.handler.postDelayed(this, owner.autoScrollDelay)
    }
}
