package com.brileren.internal

class AutoScrollTask(
    private val owner: CarouselController
) : Runnable {
    override fun run() {
        val adapter = owner.adapter
        if (adapter != null) {
            // Resets to 0 once currentPosition equals the adapter count. Without an adapter it
            // only increases.
            if (adapter.count == owner.currentPosition) {
                owner.currentPosition = 0
            } else {
                owner.currentPosition++
            }
        } else {
            owner.currentPosition++
        }

        owner.viewPager.setCurrentItem(owner.currentPosition, true)
        // Reposts itself, so scrolling continues until removed from the handler.
        owner.handler.postDelayed(this, owner.intervalMillis)
    }
}
