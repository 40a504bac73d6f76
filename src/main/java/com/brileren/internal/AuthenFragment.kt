/*
 * Hosts a two-tab login and sign-up screen: onCreateView builds the tab bar and hands tab changes
 * to AuthTabListener with the child fragment manager, and onActivityCreated then selects the tab
 * at selectedTab. loadConfig separately parses the encrypted config.sdk file and keeps AppConfig's
 * register methods in loginMethods.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.valraren.splay.R
import org.json.JSONObject

class AuthenFragment : BaseFragment() {

  var tabLayout: TabLayout? = null
  var loginMethods: ArrayList<String>? = null
  /**
   * Index into the tabs added in onCreateView, where 0 is login and 1 is sign-up; any other value
   * makes getTabAt return null and the !! throw.
   */
  var selectedTab = 0

  override fun initData() {
    loadConfig()
  }

  override fun setupViews() {
  }

  fun loadConfig() {
    try {
      val config = AppUtils.readEncryptedFile(hostContext, "config.sdk")!!
      val configObj = JSONObject(config)
      ConfigParser.parseConfiguration(hostContext, configObj)
      loginMethods = AppConfig.registerMethods


    } catch (e: Exception) {
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Depends on onCreateView having run first, since tabLayout is only assigned there.
    val tab = tabLayout!!.getTabAt(selectedTab)!!
    tab.select()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = inflater.inflate(R.layout.fragment_authen, container, false)
    tabLayout = rootView!!.findViewById(R.id.tabs)
    tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.title_login)))
    tabLayout!!.addTab(tabLayout!!.newTab().setText(getString(R.string.title_signup)))

    tabLayout!!.addOnTabSelectedListener(AuthTabListener(this, childFragmentManager))
    return rootView
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
  }

}
