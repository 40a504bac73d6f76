/*
 * Counts unread events for NewsFragment: it parses the event list, counts items whose stored read
 * marker equals their id, saves the unread total under "count_sukien", then calls
 * ViewPagerAdapter.showTintucSuKien with the activity.
 */
package com.brileren.internal;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.valraren.gamesdk.adapter.ViewPagerAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SukienCountResponseListener implements Response.Listener<JSONObject> {
    public final NewsFragment owner;

    public SukienCountResponseListener(NewsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ArrayList<NewsItem> newsList = ConfigChecker.parseEventList(response);
        // An empty list skips everything, so the previously saved count stays as it was.
        if (newsList.size() > 0) {
            // Counts items already marked as read (stored value equals the item id)
            int readCount = 0;
            for (NewsItem item : newsList) {
                FragmentActivity context = owner.getActivity();
                String key = "" + item.id;
                PrefsHelper.getPrefs(context).getInt(key, 0);
                // When the fragment has no activity the item is not counted as read and adds to
                // the unread total.
                if (owner.getActivity() != null) {
                    FragmentActivity activity = owner.getActivity();
                    String key2 = "" + item.id;
                    // A never-opened item returns the default 0, which only matches an item whose
                    // id is 0.
                    if (PrefsHelper.getPrefs(activity).getInt(key2, 0) == item.id) {
                        readCount++;
                    }
                }
            }
            FragmentActivity activity = owner.getActivity();
            // Stores total minus read; for example, 5 events with 2 read stores 3.
            PrefsHelper.putInt(newsList.size() - readCount, activity, "count_sukien");
            ViewPagerAdapter.showTintucSuKien(owner.getActivity());
        }
    }
}
