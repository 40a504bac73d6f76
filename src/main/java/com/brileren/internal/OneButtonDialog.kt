package com.brileren.internal

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle

/**
 * One-button dialog of [DialogHelper]. Tells its [OneButtonHolder] when the views are inflated.
 */
class OneButtonDialog(context: Context, private val holder: OneButtonHolder) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holder.onViewInflated(this)
    }
}
