/*
 * Handles the news-list response for TinTucGameFragment: it parses the JSON into the fragment's
 * list, then either shows the list with a fresh adapter and recounts unread items, or shows the
 * empty-text view.
 */
package com.brileren.internal;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

public final class EventListResponseListener implements Response.Listener<JSONObject> {
    public final TinTucGameFragment fragment;

    public EventListResponseListener(TinTucGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        fragment.newsList = ConfigChecker.parseNewsList(response);
        // The list is replaced before this check, so item clicks index the same list the new
        // adapter is built from.
        if (fragment.newsList.size() > 0) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.newsTextView.setVisibility(View.GONE);
            fragment.adapter = new NewsListAdapter(fragment.getActivity(), fragment.newsList);
            fragment.listView.setAdapter(fragment.adapter);
            // This runs after the adapter is set, so the count reflects the newly loaded items.
            fragment.updateUnreadCount();
        } else {
            // With no items the old adapter stays attached, but the list view is hidden.
            fragment.listView.setVisibility(View.GONE);
            fragment.newsTextView.setVisibility(View.VISIBLE);
        }
    }
}
