/*
 * Handles taps on TinTucGameFragment's list: it opens the detail dialog for the tapped item,
 * records the item as read in preferences, then redraws the list and recounts unread items.
 */
package com.brileren.internal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

public final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    public final TinTucGameFragment fragment;

    public NewsItemClickListener(TinTucGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes fragment.newsList directly, so that list must be the one the
        // adapter was built from.
        NewsItem item = fragment.newsList.get(position);
        int itemId = item.id;
        AppUtils.showDetailDialog(itemId, "", fragment.getActivity(), fragment.getChildFragmentManager());
        FragmentActivity activity = fragment.getActivity();
        // The key is the id in decimal; for example, id 42 stores 42 under "42", and the count
        // listeners treat stored value == id as read.
        String key = "" + item.id;
        // Marks the item as read by storing its id under its own key
        PrefsHelper.putInt(item.id, activity, key);
        BaseAdapter adapter = fragment.adapter;
        // Without an adapter nothing is redrawn and the unread count is not recomputed, although
        // the read marker is already saved.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            fragment.updateUnreadCount();
        }
    }
}
