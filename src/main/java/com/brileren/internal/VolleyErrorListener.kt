package com.brileren.internal

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * The in-game button's config could not be loaded: the dialog is dismissed, which finishes its
 * activity.
 */
class VolleyErrorListener(private val owner: BannerDialogFragment) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        LogUtil.d("BannerDialogFragment", "requestConfigApp error = $error")
        owner.dismiss()
    }
}
