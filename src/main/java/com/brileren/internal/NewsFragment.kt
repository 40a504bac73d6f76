package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valraren.gamesdk.adapter.ViewPagerAdapter
import com.valraren.splay.R

/**
 * The news and events tabs of the in-game panel. Each tab carries an unread badge, filled from the
 * server's lists before the tab is opened.
 */
class NewsFragment : Fragment() {
    lateinit var pagerAdapter: ViewPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_news, container, false)
        val viewPager = rootView.findViewById<ViewPager>(R.id.viewpager_news)
        val tabLayout = rootView.findViewById<TabLayout>(R.id.tabs_news)

        pagerAdapter = ViewPagerAdapter(childFragmentManager, requireActivity())
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // setupWithViewPager rebuilds the tabs, so the custom views are set after it.
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)!!.customView = pagerAdapter.getTabView(i)
        }
        tabLayout.addOnTabSelectedListener(TabSelectionListener(this))
        pagerAdapter.setTextColorSuKien()

        // The unread counts of both lists, for the badges.
        val serviceId = SessionManager.getInstance(requireActivity()).serviceId
        val apiService = VolleyManager.getInstance()!!
        apiService.getEventList(serviceId, TintucCountResponseListener(this), CountErrorListener())
        apiService.getEventList(serviceId, SukienCountResponseListener(this), CountErrorListener())
        return rootView
    }
}
