package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.volley.Response
import com.valraren.splay.R

/**
 * Chi tiết một tin tức hoặc sự kiện (argument "id") trong LinkDialogFragment: tiêu đề và ngày của
 * mục có id đó trong danh sách tin tức của SDK (news/list). Nút đóng đóng hộp thoại.
 */
class DetailFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            (parentFragment as DialogFragment?)?.dismiss()
        }
        val id = requireArguments().getInt("id")
        ApiService.getInstance().getEventList(SessionManager.instance!!.serviceId, Response.Listener { response ->
            val item = (ConfigChecker.parseNewsList(response) + ConfigChecker.parseEventList(response)).firstOrNull { it.id == id }
            if (item != null) {
                view.findViewById<TextView>(R.id.title).text = item.title
                view.findViewById<TextView>(R.id.tv_time).text = AppUtils.formatDate(item.timestamp * 1000)
            }
        }, ErrorLogListener())
        return view
    }

    override fun setupViews() {
    }

    override fun initData() {
    }
}
