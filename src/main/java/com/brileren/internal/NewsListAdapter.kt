/*
 * Adapts a list of NewsItem objects to a ListView. Each row gets read or unread colors from stored
 * markers, a banner image only on the first row, the title and a formatted timestamp.
 */
package com.brileren.internal

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valraren.splay.R

class NewsListAdapter(
    val mContext: FragmentActivity,
    val mListTinTuc: ArrayList<NewsItem>
) : BaseAdapter() {
    
    override fun getCount(): Int {
        return mListTinTuc.size
    }
    
    override fun getItem(position: Int): Any {
        return mListTinTuc[position]
    }
    
    override fun getItemId(position: Int): Long {
        // Always 0, so ids do not distinguish rows.
        return 0
    }
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh row is inflated on every call; convertView is not reused.
        val view: View =
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.item_tintuc,
                parent,
                false
            )
        val imageView = view.findViewById<ImageView>(R.id.ivUrlimage)
        imageView.clipToOutline = true
        val titleView = view.findViewById<TextView>(R.id.tvName)
        val dateView = view.findViewById<TextView>(R.id.tvNamefull)
        // Read when preferences store the item's id under the key of that id as a string, the same
        // marker EventListFragment counts.
        if (PrefsHelper.getInt(mContext, mListTinTuc[position].id.toString() + "") == mListTinTuc[position].id) {
            titleView.setTextColor(mContext.resources.getColor(R.color.txt_unfocus))
            dateView.setTextColor(mContext.resources.getColor(R.color.tab_unfocus))
        } else {
            titleView.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
            dateView.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
        }
        val url = mListTinTuc[position].imageUrl
        // Only position 0 with a non-empty imageUrl shows an image; Glide caches it on disk and
        // shows banner_default if loading fails.
        if (position == 0 && !TextUtils.isEmpty(mListTinTuc[position].imageUrl)) {
            imageView.visibility = View.VISIBLE
            Glide.with(imageView.context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.banner_default)
                .centerCrop().into(imageView)
        } else {
            imageView.visibility = View.GONE
        }
        titleView.text = mListTinTuc[position].title
        dateView.text =
            AppUtils.formatDate(mListTinTuc[position].timestamp * 1000)
        return view
    }
}
