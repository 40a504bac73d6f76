package com.brileren.internal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.valraren.splay.R

/**
 * A listener for Authentication fragment.
 * When user taps on Tab item: Login/register form will be displayed
 */
internal class AuthTabListener( // Access to Authentication fragment
    val host: AuthenFragment,
    val fragmentManager: FragmentManager
) : TabLayout.OnTabSelectedListener {

    /**
     * Triggered when Tab item has been selected.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position
        // Updated before any transaction, so the host records the tab even when nothing is
        // committed.
        host.selectedTab = position // remember current position

        val fragmentTransaction = fragmentManager.beginTransaction()

        // Positions other than 0 and 1 change nothing apart from selectedTab.
        when (position) {
            0 -> { // LOGIN
                // Reuses the fragment stored under this tag instead of creating a new one on each
                // tap.
                var loginFragment: Fragment? = fragmentManager.findFragmentByTag("LoginFragment")

                if (loginFragment == null) {
                    // The fragment stored under the "LoginFragment" tag is a LockedAccountDialog.
                    loginFragment = LockedAccountDialog()
                }
                // An already-added fragment is left in place, and the begun transaction is not
                // committed.
                if (!loginFragment.isAdded) {
                    fragmentTransaction.replace(R.id.container_1, loginFragment, "LoginFragment")
                    fragmentTransaction.commit()
                }
            }
            1 -> {// REGISTER - check which method to use
                var registerFragment: Fragment? = fragmentManager.findFragmentByTag("RegisterFragment")

                if (registerFragment == null) {
                    val methods = host.loginMethods

                    // The register form is chosen only when the fragment is first created. With
                    // null methods, or without "USERNAME", RegisterFragment is used.
                    registerFragment = if (methods != null && methods.contains("USERNAME")) {
                        UsernameRegisterFragment()
                    } else
                        RegisterFragment()
                }

                if (!registerFragment.isAdded) {
                    fragmentTransaction.replace(R.id.container_1, registerFragment, "RegisterFragment")
                    fragmentTransaction.commit()
                }
            }
        }

    }

    /**
     * Triggered when Tab item has been unselected
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        // do nothing
    }

    /**
     * Triggered when an already selected Tab item has been selected again
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        // Repeats the selection logic, so a reselected tab whose fragment is no longer added gets
        // it back.
        val position = tab.position
        host.selectedTab = position // keep track of current hosting Tab

        val fragmentTransaction = fragmentManager.beginTransaction()
        when (position) {
            0 -> {// LOGIN
                var loginFragment: Fragment? = fragmentManager.findFragmentByTag("LoginFragment")

                if (loginFragment == null) {
                    loginFragment = LockedAccountDialog()
                }
                if (!loginFragment.isAdded) {
                    fragmentTransaction.replace(R.id.container_1, loginFragment, "LoginFragment")
                    fragmentTransaction.commit()
                }
            }
            1 -> { // REGISTER - check which method to use
                var registerFragment: Fragment? = fragmentManager.findFragmentByTag("RegisterFragment")

                if (registerFragment == null) {
                    val methods = host.loginMethods

                    registerFragment = if (methods != null && methods.contains("USERNAME")) {
                        UsernameRegisterFragment()
                    } else
                        RegisterFragment()
                }
                if (!registerFragment.isAdded) {
                    fragmentTransaction.replace(R.id.container_1, registerFragment, "RegisterFragment")
                    fragmentTransaction.commit()
                }
            }
        }
    }
}
