package com.valraren.gamesdk.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.brileren.internal.EventListFragment
import com.brileren.internal.PrefsHelper
import com.brileren.internal.TinTucGameFragment
import com.valraren.splay.R

/**
 * The two tabs of NewsFragment: 0 is "Sự kiện" (EventListFragment), 1 is "Tin tức"
 * (TinTucGameFragment). Each tab shows its title and an unread badge, the count the lists store
 * under "count_sukien" and "count_tintuc".
 */
class ViewPagerAdapter(fm: FragmentManager, val mContext: FragmentActivity) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var titleSuKien: TextView? = null
    private var titleTinTuc: TextView? = null

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) EventListFragment() else TinTucGameFragment()
    }

    /** The custom view of tab `position`: its title and its badge. */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_tab_news, null)
        val title = view.findViewById<TextView>(R.id.tv_tab_title)
        val count = view.findViewById<TextView>(R.id.tv_tab_count)
        if (position == 0) {
            title.text = mContext.getString(R.string.tab_su_kien)
            titleSuKien = title
            countSuKien = count
            showTintucSuKien(mContext)
        } else {
            title.text = mContext.getString(R.string.tab_tin_tuc)
            titleTinTuc = title
            countTinTuc = count
            showTintucGame(mContext)
        }
        return view
    }

    /** "Sự kiện" is selected: its title is highlighted and "Tin tức" is dimmed. */
    fun setTextColorSuKien() {
        titleSuKien?.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
        titleTinTuc?.setTextColor(mContext.resources.getColor(R.color.tab_unfocus))
    }

    /** "Tin tức" is selected: its title is highlighted and "Sự kiện" is dimmed. */
    fun setTextColorTinTuc() {
        titleTinTuc?.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
        titleSuKien?.setTextColor(mContext.resources.getColor(R.color.tab_unfocus))
    }

    companion object {
        // The badges of the tabs built last. The lists update them through the statics below.
        private var countSuKien: TextView? = null
        private var countTinTuc: TextView? = null

        /** Shows the unread news count stored under "count_tintuc"; 0 hides the badge. */
        @JvmStatic
        fun showTintucGame(activity: Activity?) {
            showCount(activity, countTinTuc, "count_tintuc")
        }

        /** Shows the unread event count stored under "count_sukien"; 0 hides the badge. */
        @JvmStatic
        fun showTintucSuKien(activity: Activity?) {
            showCount(activity, countSuKien, "count_sukien")
        }

        private fun showCount(activity: Activity?, badge: TextView?, key: String) {
            // Without an activity or before the tabs exist there is nothing to update.
            if (activity == null || badge == null) return
            val count = PrefsHelper.getInt(activity, key)
            if (count > 0) {
                badge.text = "$count"
                badge.visibility = View.VISIBLE
            } else {
                badge.visibility = View.GONE
            }
        }
    }
}
