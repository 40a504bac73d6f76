package com.valraren.gamesdk.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.brileren.internal.AppUtils
import com.brileren.internal.Banner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valraren.splay.R

/**
 * One page per banner, showing the banner's image. A tap opens the banner's link: type "browser"
 * in the phone's browser, any other type in the SDK's link dialog (LinkDialogFragment), which
 * shows the page for an http link and the banner's detail otherwise.
 */
class CustomPagerAdapter(
    val mContext: FragmentActivity,
    val mListBanner: ArrayList<Banner>,
    val fragmentManager: FragmentManager,
    val width: Int,
    val height: Int
) : PagerAdapter() {

    override fun getCount(): Int {
        return mListBanner.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = mListBanner[position]
        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // width and height are the pager's size when the banners arrived. While they are 0 (pager
        // not laid out yet) Glide waits for the image view's own size.
        Glide.with(mContext)
            .load(banner.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(width, height)
            .error(R.drawable.banner_default)
            .into(imageView)
        imageView.setOnClickListener {
            if (TextUtils.equals(banner.type, "browser")) {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.link)))
            } else {
                AppUtils.showDetailDialog(banner.id, banner.link, mContext, fragmentManager)
            }
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
