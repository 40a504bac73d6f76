/*
 * Shows an event list requested from the network and keeps a stored unread count for it.
 * onCreateView inflates the list, obtains the shared SessionManager and requests events for its
 * serviceId, handing this fragment to the response listener. updateNewsReadCount compares
 * newsItems, which must already be filled, against read markers in preferences and stores the
 * difference.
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

open class EventListFragment : Fragment() {
    var rootView: View? = null

    var newsRepository: ApiService? = null
    @JvmField
    var newsItems: ArrayList<NewsItem>? = null
    @JvmField
    var listView: ListView? = null
    @JvmField
    var emptyView: TextView? = null
    @JvmField
    var eventAdapter: NewsListAdapter? = null

    /**
     * An item counts as read when preferences hold its own id under the key of that id as a
     * string. For example, 5 items with 2 read store 3 under "count_sukien". newsItems must be set
     * and the fragment attached, since both are force-unwrapped.
     */
    fun updateNewsReadCount() {
        var readCount = 0
        val iterator = newsItems!!.iterator()
        while (iterator.hasNext()) {
            val newsItem = iterator.next()
            val preferences = this.activity?.let {
                PrefsHelper.getPrefs(
                    it
                )
            }
            val newsId = newsItem.id.toString() + ""
            if (preferences != null && preferences.getInt(newsId, 0) == newsItem.id) {
                readCount++
            }
        }

        val unreadCount = newsItems!!.size - readCount
        PrefsHelper.putInt(
            unreadCount,
            this.activity!!,
            "count_sukien"
        )

        ViewPagerAdapter.showTintucSuKien(this.activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sukien, container, false)
        rootView = view
        listView = view?.findViewById(R.id.lvTintuc)
        emptyView = rootView?.findViewById(R.id.tvSuKien)
        newsRepository = VolleyManager.getInstance()
        // activity may be null here; it is only unwrapped when the SessionManager has to be built.
        val activity: FragmentActivity? = getActivity()
        // Double-checked creation of the shared SessionManager. The second check inside the lock
        // stops two threads from each building one.
        if (SessionManager.instance == null) {
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    if (manager.prefs == null) {
                        manager.prefs = EncryptedPreferences(activity!!)
                    }
                    if (manager.editor == null) {
                        // the editor is only created once the store exists
                        manager.prefs!!
                        manager.editor = EncryptingEditor()
                    }
                    // Published only once prefs and editor are set.
                    SessionManager.instance = manager
                }
            }
        }
        val sessionManager = SessionManager.instance!!
        // Results and errors go to the two listeners rather than being returned; the first
        // listener is given this fragment. listView!! below throws if the layout lacks lvTintuc.
        newsRepository!!.getEventList(sessionManager.serviceId, NewsListResponseListener(this), ErrorLogListener())
        listView!!.onItemClickListener = SukienItemClickListener(this)
        return view
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }
}
