/*
 * A dialog styled with DialogTheme whose layout holds a KolWebviewFragment, added under the tag
 * FragmentWebviewXsolla.
 */
package com.brileren.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

class KolWebviewDialogFragment : DialogFragment() {

  override fun getTheme(): Int = R.style.DialogTheme

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val dialogLayout = inflater.inflate(R.layout.dialog_webview_kol, container, false)

    val fragmentManager =
      childFragmentManager
    val transaction =
      fragmentManager.beginTransaction()
    val webviewFragment = KolWebviewFragment()
    // The web page is placed in frag_dialog_kol from the layout just inflated.
    transaction.replace(R.id.frag_dialog_kol, webviewFragment, "FragmentWebviewXsolla")
    transaction.commit()

    return dialogLayout
  }

}
