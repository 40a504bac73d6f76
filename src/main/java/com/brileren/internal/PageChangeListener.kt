package com.brileren.internal

import androidx.viewpager.widget.ViewPager
import kotlin.jvm.internal.Ref

/**
 * items is a shared Ref, so each selection reads whatever list it holds at that moment, not the
 * list present at construction.
 */
class PageChangeListener(
    private val fragment: NewsBannerFragment,
    private val items: Ref.ObjectRef<List<Banner>>
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Nothing to do while the page scrolls
    }

    override fun onPageSelected(position: Int) {
        // Update the current position of the NewsBannerFragment
        fragment.position = position

        // Retrieve the selected image to be displayed and update the UI
        fragment.addDots(position, items.element as ArrayList<Banner>)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Nothing to do when the scroll state changes
    }
}
