/*
 * Adapts a list of GameRoleInfo into item_bxh rows whose look depends on screen orientation. Each
 * row's number comes from serverId, which also picks the alternating background. In landscape the
 * values 1 to 3 show a drawable instead of text, while portrait always shows text and uses mode to
 * decide which text view gets timestamp and which gets roleLevel.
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

class BxhAdapter(
    context: FragmentActivity,
    private val items: ArrayList<GameRoleInfo>,
    private val mode: Int
) : BaseAdapter() {

    private val context: Context = context

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every position reports id 0.
        return 0
    }

    /**
     * Builds a new row from item_bxh on every call; convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.item_bxh, parent, false)
        val ivHang = view.findViewById<ImageView>(R.id.ivHang)
        val rlIvHang = view.findViewById<RelativeLayout>(R.id.rlIvHang)
        val txtHang = view.findViewById<TextView>(R.id.txtHang)
        val txtMaychu = view.findViewById<TextView>(R.id.txtMaychu)
        val txtName = view.findViewById<TextView>(R.id.txtName)
        val txtLucChien = view.findViewById<TextView>(R.id.txtLucChien)
        val txtCap = view.findViewById<TextView>(R.id.txtCap)
        val txtVip = view.findViewById<TextView>(R.id.txtVip)
        val llBXH = view.findViewById<LinearLayout>(R.id.llBXH)

        // Forced visible whatever the layout default; the landscape branch hides it again for
        // values 1 to 3.
        txtHang.visibility = View.VISIBLE

        val hang = items[position].serverId
        // Even serverId gets color_bxh_2 and odd gets color_bxh_1, e.g. 4 gives color_bxh_2 and 5
        // gives color_bxh_1.
        if (hang % 2 == 0) {
            llBXH.setBackgroundColor(context.resources.getColor(R.color.color_bxh_2))
        } else {
            llBXH.setBackgroundColor(context.resources.getColor(R.color.color_bxh_1))
        }

        // The cast to Activity holds because the constructor only takes a FragmentActivity.
        if (AppUtils.getScreenOrientation(context as Activity) == Configuration.ORIENTATION_LANDSCAPE) { //Landscape
            // Values 1, 2 and 3 swap the number for rlIvHang with its own drawable; any other
            // value, e.g. 7, is written as the text 7.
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
                else -> txtHang.text = "$hang"
            }
        } else {
            // Portrait always shows the number as text, at 50sp for 1 to 3 and 30sp for the rest.
            if (hang == 1 || hang == 2 || hang == 3) {
                txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f)
            } else {
                txtHang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            }
            txtHang.text = "$hang"
        }

        txtMaychu.text = items[position].serverName
        txtName.text = items[position].roleName
        if (AppUtils.getScreenOrientation(context as Activity) == Configuration.ORIENTATION_LANDSCAPE) { //Landscape
            // Landscape writes bare values, with timestamp grouped by AppUtils.formatThousands.
            txtLucChien.text = AppUtils.formatThousands(items[position].timestamp)
            txtCap.text = "${items[position].roleLevel}"
            txtVip.text = "${items[position].rank}"
        } else {
            // ivIconVip is only looked up and given a drawable in portrait.
            val iconVip = view.findViewById<ImageView>(R.id.ivIconVip)
            iconVip.background = context.resources.getDrawable(R.mipmap.vector_bxh)

            // Mode 1 puts the "LC: " timestamp in txtLucChien and the "Cấp " level in txtCap; any
            // other mode swaps the two.
            if (mode == 1) {
                txtLucChien.text = "LC: " + AppUtils.formatThousands(items[position].timestamp)
                txtCap.text = "Cấp " + items[position].roleLevel
            } else {
                txtLucChien.text = "Cấp " + items[position].roleLevel
                txtCap.text = "LC: " + AppUtils.formatThousands(items[position].timestamp)
            }
            txtVip.text = "VIP " + items[position].rank
        }
        return view
    }
}
