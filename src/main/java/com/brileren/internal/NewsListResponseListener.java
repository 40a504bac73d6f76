/*
 * Handles the event-list response for EventListFragment: it parses the JSON into
 * fragment.newsItems, then either shows the list with a new adapter and updated read count, or
 * shows the empty view.
 */
package com.brileren.internal;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

public final class NewsListResponseListener implements Response.Listener<JSONObject> {
    public final EventListFragment fragment;

    public NewsListResponseListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(JSONObject response) {
        fragment.newsItems = ConfigChecker.parseEventList(response);
        if (fragment.newsItems.size() > 0) {
            // Visibility is switched before the adapter is built, so the list stays visible even
            // if a later step throws.
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            try {
                fragment.eventAdapter = new NewsListAdapter(fragment.getActivity(), fragment.newsItems);
                fragment.listView.setAdapter(fragment.eventAdapter);
                // Any exception from building the adapter, attaching it or recounting is caught
                // and ignored below.
                fragment.updateNewsReadCount();
            } catch (Exception e) {
            }
        } else {
            // With no items the previous adapter stays attached, but the list view is hidden.
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
