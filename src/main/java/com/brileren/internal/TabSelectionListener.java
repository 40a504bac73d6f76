/*
 * Changes NewsFragment's tab text colours when a tab is selected: the first tab uses the SuKien
 * colouring and every other tab uses the TinTuc colouring. Reselecting or leaving a tab does
 * nothing.
 */
package com.brileren.internal;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final NewsFragment owner;

    public TabSelectionListener(NewsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Only position 0 chooses SuKien; positions 1 and above fall through to TinTuc.
        if (tab.getPosition() == 0) {
            owner.pagerAdapter.setTextColorSuKien();
        } else {
            owner.pagerAdapter.setTextColorTinTuc();
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
