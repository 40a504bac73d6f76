/*
 * Binds RankingItem entries to leaderboard rows and picks row details by screen orientation.
 * getView inflates a new item_bxh row on every call, shows the stored rank plus one, and colours
 * rows by that rank's parity. In landscape it swaps ranks 1 to 3 for badge images. The context
 * passed in must be an Activity, because getView casts it to read the orientation.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valraren.splay.R
import java.util.ArrayList

class RankingAdapter(mContext: FragmentActivity, mListBXHBangHoi: ArrayList<RankingItem>) : BaseAdapter() {

    val context: Context = mContext
    val items: ArrayList<RankingItem> = mListBXHBangHoi

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    public override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = layoutInflater.inflate(R.layout.item_bxh, viewGroup, false)
        val ivHang = customView.findViewById<ImageView>(R.id.ivHang)
        val rlIvHang = customView.findViewById<RelativeLayout>(R.id.rlIvHang)
        val txtHang = customView.findViewById<TextView>(R.id.txtHang)
        val txtMaychu = customView.findViewById<TextView>(R.id.txtMaychu)
        val txtName = customView.findViewById<TextView>(R.id.txtName)
        val txtLucChien = customView.findViewById<TextView>(R.id.txtLucChien)
        val txtCap = customView.findViewById<TextView>(R.id.txtCap)
        val txtVip = customView.findViewById<TextView>(R.id.txtVip)
        val llBXH = customView.findViewById<LinearLayout>(R.id.llBXH)

        txtHang.visibility = View.VISIBLE
        // The shown rank is the stored rank plus one, so stored rank 0 appears as 1.
        var hang = items[position].rank
        hang += 1
        // The stripe colour follows the shown rank, not the list position: shown rank 2 takes
        // color_bxh_2 and rank 3 takes color_bxh_1.
        val isEven = (hang % 2 == 0)
        if (isEven) {
            llBXH.setBackgroundColor(context.resources.getColor(R.color.color_bxh_2))
        } else {
            llBXH.setBackgroundColor(context.resources.getColor(R.color.color_bxh_1))
        }

        // In landscape, shown ranks 1 to 3 hide the text and show a badge drawable inside
        // rlIvHang, and any other rank is written as text.
        if (AppUtils.getScreenOrientation(context as Activity) == Configuration.ORIENTATION_LANDSCAPE) {
            when (hang) {
                1 -> {
                    txtHang.visibility = View.GONE
                    rlIvHang.visibility = View.VISIBLE
                    ivHang.background = context.resources.getDrawable(R.drawable.untitled_1_03)
                }
                2 -> {
                    txtHang.visibility = View.GONE
                    rlIvHang.visibility = View.VISIBLE
                    ivHang.background = context.resources.getDrawable(R.drawable.untitled_1_07)
                }
                3 -> {
                    txtHang.visibility = View.GONE
                    rlIvHang.visibility = View.VISIBLE
                    ivHang.background = context.resources.getDrawable(R.drawable.untitled_1_05)
                }
                else -> {
                    txtHang.text = hang.toString() + ""
                }
            }
        } else {
            // Portrait keeps the rank as text for every row, at 50sp for the top three and 30sp
            // for the rest.
            when (hang) {
                1 -> { txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f) }
                2 -> { txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f) }
                3 -> { txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f) }
                else -> { txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f) }
            }
            txtHang.text = hang.toString() + ""
        }
        txtMaychu.text = items[position].server
        txtName.text = items[position].name
        txtLucChien.text = AppUtils.formatThousands(items[position].score)

        // Landscape puts cap in txtCap and vip in txtVip. Portrait swaps them, prefixes cap with
        // the label Cấp bang: and sets the ivIconVip icon.
        if (AppUtils.getScreenOrientation(context as Activity) == Configuration.ORIENTATION_LANDSCAPE) {
            txtCap.text = items[position].cap.toString() + ""
            txtVip.text = items[position].vip
        } else {
            txtCap.text = "" + items[position].vip
            txtVip.text = "Cấp bang: " + items[position].cap

            val ivIconVip = customView.findViewById<ImageView>(R.id.ivIconVip)
            ivIconVip.background = context.resources.getDrawable(R.mipmap.vector_9)
        }
        return customView
    }
}
