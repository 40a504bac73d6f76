/*
 * Shows a ListView of news items and tracks how many are unread. Creating the view makes sure the
 * shared SessionManager exists, then requests the event list for its serviceId, handing this
 * fragment to the response and item-click listeners. updateUnreadCount needs newsList assigned
 * first, since reading an unset lateinit throws.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valraren.gamesdk.adapter.ViewPagerAdapter
import com.valraren.splay.R

open class TinTucGameFragment : Fragment() {

    lateinit var rootView : View
    lateinit var listView : ListView
    lateinit var newsTextView : TextView
    lateinit var apiService : ApiService
    lateinit var newsList : ArrayList<NewsItem>
    lateinit var adapter : NewsListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_tintucgame, container, false)
        listView = rootView.findViewById(R.id.lvTintuc)
        newsTextView = rootView.findViewById(R.id.tvTinTuc)
        apiService = ApiService.getInstance()
        val currentActivity: FragmentActivity? = activity
        // lazily create the shared session instance
        if (SessionManager.instance == null) {
            // Checked again under the class lock so two racing callers cannot each create a
            // manager.
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    if (manager.prefs == null) {
                        manager.prefs = EncryptedPreferences(currentActivity!!)
                    }
                    if (manager.editor == null) {
                        manager.editor = EncryptingEditor()
                    }
                    // Published only once prefs and editor are set.
                    SessionManager.instance = manager
                }
            }
        }
        // instance is non-null here because the block above created it if missing.
        apiService.getEventList(SessionManager.instance!!.serviceId, EventListResponseListener(this), EventErrorListener())

        listView.setOnItemClickListener(NewsItemClickListener(this))


        return rootView
    }

    fun updateUnreadCount() {
        var readCount = 0
        // An item counts as read when the int stored under its id equals that id, e.g. item 12
        // needs key "12" to hold 12; absent keys read as 0, so an item with id 0 always counts as
        // read.
        for(item in newsList){
            if(activity != null) {
                val readState = PrefsHelper.getPrefs(activity).getInt("" + item.id, 0)
                if (readState == item.id)
                    readCount++
            }
        }

        // Unread is size minus read, e.g. 10 items with 4 read stores 6 under count_tintuc before
        // showTintucGame is called.
        PrefsHelper.putInt((newsList.size - readCount), activity!!, "count_tintuc")
        ViewPagerAdapter.showTintucGame(activity)
    }

}
