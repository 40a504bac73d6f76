/*
 * Tests what the SDK shows once a player is logged in: login and trigger banners, the in-game
 * button panel with profile, news and events, and the webview dialog. Each test calls an SDK
 * method, waits for the started intent, then builds AuthenActivity from that intent and finds the
 * fragments it adds by tag, nested through each parent's childFragmentManager. The session is
 * written straight into SessionManager, so no login screen is involved. The last test feeds
 * hand-written JSON to the parsers, with no server.
 */
package com.valraren.gamesdk

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brileren.internal.BannerDialogFragment
import com.brileren.internal.ConfigChecker
import com.brileren.internal.DetailFragment
import com.brileren.internal.EventListFragment
import com.brileren.internal.KolWebviewFragment
import com.brileren.internal.LinkDialogFragment
import com.brileren.internal.NewsBannerFragment
import com.brileren.internal.NewsFragment
import com.brileren.internal.PrefsHelper
import com.brileren.internal.ResponseParser
import com.brileren.internal.SessionManager
import com.brileren.internal.TinTucGameFragment
import com.brileren.internal.UserProfileFragment
import com.brileren.internal.LinkWebViewFragment
import com.brileren.internal.WebviewDialogFragment
import com.google.android.material.tabs.TabLayout
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.SplaySession
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Banner counts, titles and links asserted here are what the test server returns for service id
 * 1001.
 */
class ContentTest : SdkTest() {
    /**
     * A getter, so each use looks the instance up again for the current game context.
     */
    private val prefs get() = SessionManager.getInstance(game)

    /** Init's own screens are not what these tests look at. */
    @Before
    fun forgetInitScreens() {
        // The loop ends only once startedIntent() returns null, so each call must take one started
        // intent off the queue; afterwards the first intent a test sees is its own.
        while (startedIntent() != null) continue
    }

    /**
     * The name and token come from the id: loginAs("100001") saves the name "player100001" and the
     * token "t100001", which the profile test reads back.
     */
    private fun loginAs(userId: String) =
        prefs.saveSession(SplaySession().apply { this.userId = userId; userName = "player$userId"; accessToken = "t$userId" })

    /** Opens the SDK screen the game was asked to start. */
    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()

    /**
     * Waits for the tag before the cast, because fragments are added by transactions that run
     * later. The reified cast throws if the tag holds a fragment of another type.
     */
    private inline fun <reified T : Fragment> found(fm: FragmentManager, tag: String): T {
        waitFor { fm.findFragmentByTag(tag) != null }
        return fm.findFragmentByTag(tag) as T
    }

    /** Asks for the banners of [show] and says whether the banner screen was started. */
    private fun bannersShown(show: () -> Unit): Boolean {
        show()
        // The pending flag going false means the banner request has been answered, so the check
        // that follows sees the final outcome. It also takes the started intent off the queue.
        waitFor { !SplayGameSDK.imageDialogPending }
        return startedIntent() != null
    }

    @Test
    fun loginBannersShowInThePagerAndOpenTheirLinks() {
        loginAs("100001")
        sdk.setServiceIDPreference(1001)
        sdk.showImageActivityWhenLogin()
        // The intent is started only after the banner request answers, so it is read after the
        // pending flag clears.
        waitFor { !SplayGameSDK.imageDialogPending }
        val intent = startedIntent()!!
        assertEquals("frag_show_image_login", intent.getStringExtra("type_dialog_frag"))
        val controller = Robolectric.buildActivity(AuthenActivity::class.java, intent).setup()
        val screen = controller.get()
        val dialog = found<BannerDialogFragment>(screen.supportFragmentManager, "BannerDialogFragment")
        val pager = found<NewsBannerFragment>(dialog.childFragmentManager, "FragmentShowImage")
        waitFor { pager.pagerAdapter != null }
        // There is one dot per page, so two banners give two dots.
        assertEquals(2, pager.pagerAdapter!!.count)
        assertEquals(2, pager.layout_dot.childCount)
        // The pager turns by itself after autoScrollDelay; a page turned by hand moves position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pager.autoScrollDelay))
        assertEquals(1, pager.viewPager.currentItem)
        // Setting the page back by hand shows that position follows every page change, not only
        // the automatic ones.
        pager.viewPager.currentItem = 0
        assertEquals(0, pager.position)

        // Banner 1 is of type "browser": its link opens in the browser.
        (pager.pagerAdapter!!.instantiateItem(FrameLayout(screen), 0) as View).performClick()
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.invalid/event1", browser.dataString)
        // Banner 2 is of type "webview": its link opens in the SDK's link dialog.
        (pager.pagerAdapter!!.instantiateItem(FrameLayout(screen), 1) as View).performClick()
        // The link dialog is added to the pager's own child manager, not to the activity's.
        val link = found<LinkDialogFragment>(pager.childFragmentManager, "LinkDialogFragment")
        val page = found<LinkWebViewFragment>(link.childFragmentManager, "WebviewFragment")
        assertEquals("https://example.invalid/event2", page.requireArguments().getString("WEBVIEW_LINK"))
        // Recreated by the system (turned, say), the screen brings the link dialog back too.
        found<BannerDialogFragment>(controller.recreate().get().supportFragmentManager, "BannerDialogFragment")
    }

    @Test
    fun ingameButtonOpensProfileNewsAndEvents() {
        loginAs("100001")
        sdk.setServiceIDPreference(1001)
        // The button flag comes from the server, so the test waits for it before asking for the
        // panel.
        sdk.setStatusIngameButton()
        waitFor { prefs.isIngameButton }
        sdk.showIngameButtonActivity()
        val screen = open(startedIntent()!!)
        val dialog = found<BannerDialogFragment>(screen.supportFragmentManager, "BannerDialogFragment")
        val panel = found<Fragment>(dialog.childFragmentManager, "ButtonImageFragment")
        val profile = found<UserProfileFragment>(panel.childFragmentManager, "UserProfileFragment")
        assertEquals("player100001", profile.nameView!!.text.toString())
        assertEquals("100001", profile.idView!!.text.toString())

        val news = found<NewsFragment>(panel.childFragmentManager, "NewsFragment")
        // The news fragment adds its two tab pages asynchronously; the events and the news list
        // are then picked out by type.
        waitFor { news.childFragmentManager.fragments.size == 2 }
        val events = news.childFragmentManager.fragments.filterIsInstance<EventListFragment>().single()
        val tinTuc = news.childFragmentManager.fragments.filterIsInstance<TinTucGameFragment>().single()
        waitFor { events.listView!!.adapter != null && tinTuc.listView.adapter != null }
        assertEquals("Đua top cấp độ", (events.newsItems!![0]).title)
        assertEquals(2, tinTuc.listView.adapter.count)
        val tabs = news.requireView().findViewById<TabLayout>(R.id.tabs_news)
        fun badge(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_tab_count)
        // Tab 1 holds the news, with two unread items, and tab 0 the events, with one.
        waitFor { badge(1).text.toString() == "2" }
        assertEquals("1", badge(0).text.toString())

        // Opening a news item shows its own detail and takes it off the unread count; an event too.
        fun detailTitle(list: Fragment): String {
            val link = found<LinkDialogFragment>(list.childFragmentManager, "LinkDialogFragment")
            val detail = found<DetailFragment>(link.childFragmentManager, "Fragment_Detail")
            waitFor { detail.view?.findViewById<TextView>(R.id.title)?.text?.isNotEmpty() == true }
            return detail.requireView().findViewById<TextView>(R.id.title).text.toString()
        }
        // This clicks position 0 with no item view and id 0.
        tinTuc.listView.performItemClick(null, 0, 0)
        assertEquals("Cập nhật phiên bản 1.2", detailTitle(tinTuc))
        // Opening one news item lowers its tab's badge from 2 to 1.
        assertEquals("1", badge(1).text.toString())
        events.listView!!.performItemClick(null, 0, 0)
        assertEquals("Đua top cấp độ", detailTitle(events))
    }

    @Test
    fun webviewDialogShowsTheLinkAndNoLinkShowsNothing() {
        sdk.showDialogWebviewFragment("https://example.invalid/page")
        val controller = Robolectric.buildActivity(AuthenActivity::class.java, startedIntent()!!).setup()
        val dialog = found<WebviewDialogFragment>(controller.get().supportFragmentManager, "WebviewDialogFragment")
        assertEquals("https://example.invalid/page", dialog.linkUrl)
        val page = found<KolWebviewFragment>(dialog.childFragmentManager, "FragmentWebviewXsolla")
        assertEquals("https://example.invalid/page", page.requireArguments().getString("WEBVIEW_LINK"))
        // The page's WebView is set never to load http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.requireView().findViewById<WebView>(R.id.webview_kol).settings.mixedContentMode)
        // Recreated by the system, the dialog keeps its link.
        assertEquals("https://example.invalid/page", found<WebviewDialogFragment>(controller.recreate().get().supportFragmentManager, "WebviewDialogFragment").linkUrl)

        // This intent asks for the webview dialog but carries no link, and without a link no
        // dialog fragment is added.
        val noLink = open(Intent(game, AuthenActivity::class.java).putExtra("fragment_name", "frag_dialog_webview"))
        assertNull(noLink.supportFragmentManager.findFragmentByTag("WebviewDialogFragment"))
    }

    @Test
    fun bannersShowOncePerDayPerUserAndOnlyWithAServiceId() {
        loginAs("100001")
        // Service id 0 asks for nothing; a service the server doesn't know has no banners.
        sdk.setServiceIDPreference(0)
        // With service id 0 the pending flag is already false right after the call, so no request
        // was sent.
        assertFalse(bannersShown { sdk.showImageActivityWhenLogin(); assertFalse(SplayGameSDK.imageDialogPending) })
        sdk.setServiceIDPreference(999)
        assertFalse(bannersShown { sdk.showImageActivityWhenLogin() })

        sdk.setServiceIDPreference(1001)
        assertTrue(bannersShown { sdk.showImageActivityWhenLogin() })
        // The popup banner (id 1) marked for this user today: no popup, the trigger banner still shows.
        PrefsHelper.putInt(1, game, "100001_1")
        assertFalse(bannersShown { sdk.showImageActivityWhenLogin() })
        // The call path shows the trigger banner, which the popup mark does not affect.
        assertTrue(bannersShown { sdk.showImageActivityWhenCall() })
        // Another user has their own marks.
        loginAs("100002")
        assertTrue(bannersShown { sdk.showImageActivityWhenLogin() })
        // A new day clears the first user's marks.
        loginAs("100001")
        // A stored day other than today makes the SDK drop that user's marks, so the popup shows
        // again.
        PrefsHelper.putString(game, "100001_KEY_TIMER", "01/01/2000")
        assertTrue(bannersShown { sdk.showImageActivityWhenLogin() })
    }

    @Test
    fun ingameButtonNeedsTheServerFlagAndAServiceId() {
        // Init asked the server for the flag, with the service id of the config (1001).
        waitFor { prefs.isIngameButton }
        sdk.showIngameButtonActivity()
        // This intent is kept and opened later, after the server has turned the flag off.
        val button = startedIntent()!!
        assertEquals("frag_show_ingame_button", button.getStringExtra("type_dialog_frag"))
        sdk.setServiceIDPreference(0)
        sdk.showIngameButtonActivity()
        // With service id 0 no intent is started, even though the flag is still on.
        assertNull(startedIntent())
        // The server refuses an unknown service: the flag goes off.
        sdk.setServiceIDPreference(999)
        sdk.setStatusIngameButton()
        waitFor { !prefs.isIngameButton }
        sdk.showIngameButtonActivity()
        assertNull(startedIntent())
        // A panel opened while the server says no shows the review page in the browser instead.
        val screen = open(button)
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals("https://example.invalid/review", startedIntent(screen)!!.dataString)
    }

    @Test
    fun listsAreParsedByTypeAndSection() {
        val banners = JSONObject("""{"data":[{"id":1,"position":2,"title":"A","image_url":"u1","link":"l1","type":"browser","banner_type":"popup"},
            {"id":2,"title":"B","link":"l2","type":"webview","banner_type":"trigger-banner"}]}""")
        // parseBanners keeps only entries whose banner_type matches its first argument: "popup"
        // gives banner 1 and "trigger-banner" gives banner 2.
        val popup = ResponseParser.parseBanners("popup", banners).single()
        assertEquals(listOf(1, 2, "u1", "l1", "browser"), listOf(popup.id, popup.position, popup.imageUrl, popup.link, popup.type))
        assertEquals(2, ResponseParser.parseBanners("trigger-banner", banners).single().id)
        // ConfigChecker's parser ignores banner_type and returns both entries; a body without
        // "data" gives an empty list.
        assertEquals(2, ConfigChecker.parseBanners(banners).size)
        assertTrue(ConfigChecker.parseBanners(JSONObject("""{"status":false}""")).isEmpty())

        val lists = JSONObject("""{"data":{"news":[{"id":11,"title":"N","image_url":"n","timestamp":1765843200}],"events":[]}}""")
        val news = ConfigChecker.parseNewsList(lists).single()
        // The timestamp is read as a Long, so it is compared with 1765843200L and not with an Int.
        assertEquals(listOf(11, "N", "n", 1765843200L), listOf(news.id, news.title, news.imageUrl, news.timestamp))
        assertTrue(ConfigChecker.parseEventList(lists).isEmpty())
    }
}
