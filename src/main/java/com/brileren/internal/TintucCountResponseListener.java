/*
 * Counts unread news for NewsFragment: it parses the news list, counts items whose stored read
 * marker equals their id, saves the unread total under "count_tintuc", then calls
 * ViewPagerAdapter.showTintucGame with the activity.
 */
package com.brileren.internal;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.valraren.gamesdk.adapter.ViewPagerAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public final class TintucCountResponseListener implements Response.Listener<JSONObject> {
    public final NewsFragment owner;

    public TintucCountResponseListener(NewsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ArrayList<NewsItem> newsList = ConfigChecker.parseNewsList(response);
        // An empty response stores nothing, so the previously saved count stays.
        if (newsList.size() > 0) {
            // Counts items already marked as read (stored value equals the item id)
            int readCount = 0;
            for (NewsItem item : newsList) {
                // Without an attached activity the item is not counted as read, so it adds to the
                // unread total.
                if (owner.getActivity() != null) {
                    FragmentActivity activity = owner.getActivity();
                    String key = "" + item.id;
                    // An unread item reads the default 0, which never equals a nonzero id; an item
                    // with id 0 always counts as read.
                    if (PrefsHelper.getPrefs(activity).getInt(key, 0) == item.id) {
                        readCount++;
                    }
                }
            }
            FragmentActivity activity = owner.getActivity();
            // Stores total minus read; for example, 6 items with 2 read stores 4.
            PrefsHelper.putInt(newsList.size() - readCount, activity, "count_tintuc");
            ViewPagerAdapter.showTintucGame(owner.getActivity());
        }
    }
}
