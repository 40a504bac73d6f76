package com.brileren.internal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valraren.gamesdk.models.SplayTransResult

/**
 * OK on the purchase's congrats dialog: broadcasts "com.brileren.purchase.finished" locally with
 * the transaction under "com.valraren.gamesdk.transaction", then closes the purchase screen with
 * RESULT_OK.
 */
class PaymentCallback(val transResult: SplayTransResult, val fragment: PurchaseFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val intent = Intent("com.brileren.purchase.finished")
        val bundle = Bundle()
        bundle.putParcelable("com.valraren.gamesdk.transaction", transResult)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(fragment.hostContext).sendBroadcast(intent)
        (fragment.hostContext as Activity).setResult(Activity.RESULT_OK)
        (fragment.hostContext as Activity).finish()
    }
}
