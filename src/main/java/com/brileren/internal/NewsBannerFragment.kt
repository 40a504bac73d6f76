package com.brileren.internal

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.android.volley.Response
import com.valraren.gamesdk.adapter.CustomPagerAdapter
import com.valraren.splay.R
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Shows the banners from the news request in a ViewPager, with one dot per banner, and scrolls
 * through them automatically after a successful load.
 */
class NewsBannerFragment : Fragment() {
    var rootView: View? = null // for - holds root layout of UI module
    
    lateinit var mContext: FragmentActivity // for - holds activity which ui lays on
    lateinit var viewPager: ViewPager // for - viewpager
    lateinit var layout_dot: LinearLayout // for - container of indicaotrs
    lateinit var dot: Array<TextView> // for - indicators array
    var pagerAdapter: CustomPagerAdapter? = null // for - holds pager adapter

    var position: Int = 0
    var sdkManager: SessionManager? = null

    lateinit var handler: Handler
    val autoScrollDelay: Long = 3000
    val autoScrollTask = AutoScrollRunnable(this)

    /** Called when a fragment is first attached to its context. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored here so that onCreateView can use it. requireActivity throws if the fragment has
        // no activity.
        mContext = requireActivity()
    }

    /** Called to have the fragment instantiate its user interface view. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        
        rootView = inflater.inflate(R.layout.fragment_thongbao, container, false)
        
        // Lazily create the shared session manager
        if (SessionManager.instance == null) {
            // The null check is repeated inside the lock so that two threads passing the first
            // check still create only one SessionManager.
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    if (manager.prefs == null) {
                        manager.prefs = EncryptedPreferences(mContext)
                    }
                    if (manager.editor == null) {
                        manager.editor = EncryptingEditor()
                    }
                    // Published only once prefs and editor are set.
                    SessionManager.instance = manager
                }
            }
        }
        sdkManager = SessionManager.instance
        
        val volleyManager = VolleyManager.getInstance()!!
        
        // The listeners use viewPager, layout_dot and handler, which are assigned below, so those
        // fields must be set before any response is delivered.
        volleyManager.requestBanners(sdkManager!!.serviceId, successListener(), errorListener())
        
        viewPager = rootView!!.findViewById(R.id.viewpager)
        layout_dot = rootView!!.findViewById(R.id.layout_dot)
        
        viewPager.clipToOutline = true

        // A Handler with no argument binds to the looper of the calling thread, which is the UI
        // thread here.
        handler = Handler()
        
        return rootView
    }

    // Called when the Fragment is visible to the user.
    override fun onResume() {
        super.onResume()
        // Restarts the auto-scroll that onPause removed, once banners have loaded.
        if (pagerAdapter != null) {
            handler.removeCallbacks(autoScrollTask)
            handler.postDelayed(autoScrollTask, autoScrollDelay)
        }
    }

    // Called when the Fragment is no longer resumed.
    override fun onPause() {
        super.onPause()
        
        // Removes any pending auto-scroll so it does not run while the fragment is paused.
        handler.removeCallbacks(autoScrollTask)
    }

    /** return: Error listener */
    fun errorListener(): Response.ErrorListener
    {
        return Response.ErrorListener { error ->
            // An empty list makes showBanners fall back to a single placeholder banner.
            showBanners(arrayListOf())
        }
    }

    /** return: Success Listener */
    fun successListener(): Response.Listener<JSONObject>
    {
        return Response.Listener { response ->
            
            val arrayList = ConfigChecker.parseBanners(response)
            
            showBanners(arrayList) // show banners on module
            
            // Auto-scroll starts only after a successful response, never after an error.
            handler.postDelayed(autoScrollTask, autoScrollDelay)
            
        }
    }

    /**
     * Show received banners on container
     * @param arrayListBanner: List of banners
     * */
    fun showBanners(arrayListBanner: ArrayList<Banner>)
    {
        // An empty list gets one placeholder banner and one dot. Its adapter is not kept in
        // pagerAdapter, so the placeholder does not auto-scroll.
        if (arrayListBanner.size == 0) {
            val banner = Banner(100, 1, "", "https://i.imgur.com/SHA3xHZ.jpeg", "", "browser")
            
            arrayListBanner.add(banner)
            viewPager.adapter = CustomPagerAdapter(requireActivity(), arrayListBanner, childFragmentManager, viewPager.width, viewPager.height)
            addDots(0, arrayListBanner)
        } else {
            try {
                // These sizes are read when the response arrives. They are 0 if the pager has not
                // been laid out yet.
                val vprWidth = viewPager.width
                val vprHeight = viewPager.height
                
                // The adapter and the page listener get their own copy of the list, separate from
                // the caller's list.
                val bannersCopy = arrayListOf<Banner>()
                
                for (banner in arrayListBanner) {
                    bannersCopy.add(banner)
                }
                
                if (bannersCopy.size == 0) {
                    val placeholder = Banner(100, 1, "", "https://i.imgur.com/SHA3xHZ.jpeg", "", "browser")
                    bannersCopy.add(placeholder)
                }
                
                pagerAdapter = CustomPagerAdapter(requireActivity(), bannersCopy, childFragmentManager, vprWidth, vprHeight)
                viewPager.adapter = pagerAdapter
                addDots(0, bannersCopy)
                viewPager.addOnPageChangeListener(PageChangeListener(this, Ref.ObjectRef<List<Banner>>().apply { element = bannersCopy }))
                
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Add indicators on container
     * @param posSelected: Position of current banner is shown
     * @param arrayListBanner: List of banners
     * */
    fun addDots(posSelected: Int, arrayListBanner: ArrayList<Banner>)
    {
        try {
            
            // One dot per banner. The array is rebuilt on every call.
            dot = Array(arrayListBanner.size, { TextView(activity) })
            
            // Clears the previous dots so that repeated calls do not stack them.
            layout_dot.removeAllViews()
            for (i in dot.indices) {
                if (activity != null) {
                    dot[i] = TextView(activity)
                    dot[i].text = Html.fromHtml("&#8226;")
                    dot[i].textSize = 45f
                    dot[i].setTextColor(resources.getColor(R.color.gray))
                    layout_dot.addView(dot[i])
                }
            }
            
            if (activity != null) {
                // posSelected must be in 0 until the list size; for example, 3 banners allow 0..2.
                // Outside that range the exception is caught and no dot is highlighted.
                dot[posSelected].setTextColor(resources.getColor(R.color.tintuc_unselect))
            }
            
        } catch (e: Exception) {
        }
    }
}
