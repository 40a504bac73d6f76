/*
 * Shows the SDK's loading dialog when run; a null loadingDialog throws NullPointerException.
 */
package com.brileren.internal

import com.valraren.gamesdk.core.SplayGameSDK

class ShowDialogRunnable(private val gameSdk: SplayGameSDK) : Runnable {
    override fun run() {
        gameSdk.loadingDialog!!.show()
    }
}
