package com.valraren.gamesdk

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brileren.internal.AccountInfoFragment
import com.brileren.internal.AppConfig
import com.brileren.internal.AuthenFragment
import com.brileren.internal.IapFragment
import com.brileren.internal.IapRedirectFragment
import com.brileren.internal.PurchaseFragment
import com.brileren.internal.RemoveUserFragment
import com.brileren.internal.UpdateInfoDialogFragment
import com.brileren.internal.WebviewFragment
import com.valraren.splay.R

/**
 * Activity duy nhất của SDK. Màn hình được chọn theo extra "fragment_name"; không có thì hiện
 * hai tab đăng nhập/đăng ký (AuthenFragment). Các extra được chuyển nguyên cho fragment làm
 * arguments (order_id, product_id, type_dialog_frag, WEBVIEW_LINK...).
 */
class AuthenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authen)
        // After a re-creation the fragment manager restores the screen by itself.
        if (savedInstanceState == null) {
            showFragment(intent.extras)
        }
    }

    /**
     * Starters with SINGLE_TOP/CLEAR_TOP reuse this activity: the new extras choose the screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showFragment(intent.extras)
    }

    private fun showFragment(extras: Bundle?) {
        // The login methods the starter passes are the ones the login tab offers.
        val loginMethods = extras?.getStringArrayList("com.valraren.gamesdk.login.methods")
        if (loginMethods != null) {
            AppConfig.loginMethods = loginMethods
        }
        val fragmentName = extras?.getString("fragment_name")
        val fragment: Fragment = when (fragmentName) {
            "frag_payment" -> PurchaseFragment()
            "frag_dialog" -> IapRedirectFragment()
            "frag_dialog_kol" -> IapFragment()
            "frag_dialog_webview" -> WebviewFragment()
            "frag_delete_user_input_password" -> RemoveUserFragment()
            "frag_delete_user_info" -> AccountInfoFragment()
            "frag_update_information" -> {
                UpdateInfoDialogFragment().show(supportFragmentManager, "UpdateInfoDialogFragment")
                return
            }
            else -> {
                val authenFragment = AuthenFragment()
                // A guest who chose to create an account lands on the sign-up tab.
                if (extras != null && extras.getBoolean("com.valraren.gamesdk.create.fast_login")) {
                    authenFragment.selectedTab = 1
                }
                authenFragment
            }
        }
        fragment.arguments = extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, fragmentName ?: "AuthenFragment")
            .commit()
    }
}
