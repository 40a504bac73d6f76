/*
 * Builds a BannerDialogFragment carrying valueLocal under KEY_VALUE_LOCAL; @JvmStatic lets Java
 * callers call it without INSTANCE.
 */
package com.brileren.internal

import android.os.Bundle

object ValueFragmentFactory {
    @JvmStatic
    fun newInstance(valueLocal: String): BannerDialogFragment {
        val arguments = Bundle()
        arguments.putString("KEY_VALUE_LOCAL", valueLocal)
        val dialog = BannerDialogFragment()
        dialog.arguments = arguments
        return dialog
    }
}
