/*
 * Handles taps on EventListFragment's list: it opens the detail dialog for the tapped event,
 * records the event as read in preferences, then redraws the list and updates the read count.
 */
package com.brileren.internal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

public final class SukienItemClickListener implements AdapterView.OnItemClickListener {
    
    public final EventListFragment fragment;

    public SukienItemClickListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes fragment.newsItems, which NewsListResponseListener sets together
        // with the adapter, so the two lists match.
        NewsItem item = fragment.newsItems.get(position);
        int itemId = item.id;
        AppUtils.showDetailDialog(itemId, "", fragment.getActivity(), fragment.getChildFragmentManager());
        FragmentActivity activity = fragment.getActivity();
        // The key is the id in decimal; for example, id 7 stores 7 under "7", which the count
        // listeners treat as read.
        String key = "" + item.id;
        // Marks the item as read by storing its id under its own key
        PrefsHelper.putInt(item.id, activity, key);
        BaseAdapter adapter = fragment.eventAdapter;
        // Without an adapter the list is not redrawn and the count is not updated, but the read
        // marker is already stored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            fragment.updateNewsReadCount();
        }
    }
}
