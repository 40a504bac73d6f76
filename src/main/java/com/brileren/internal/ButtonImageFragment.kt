package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.valraren.splay.R

/**
 * The panel the in-game button opens (BannerDialogFragment, when the config allows it): the
 * player's account (UserProfileFragment) above the news and events tabs (NewsFragment).
 */
class ButtonImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_button_image, container, false)
        rootView.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // Dismissing BannerDialogFragment also finishes the host activity.
            (parentFragment as DialogFragment?)?.dismiss()
        }

        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.container_user, UserProfileFragment(), "UserProfileFragment")
        ft.replace(R.id.container_news, NewsFragment(), "NewsFragment")
        ft.commit()
        return rootView
    }
}
