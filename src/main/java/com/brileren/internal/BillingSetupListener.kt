/*
 * Handles the billing client's setup callback: when the response code is OK it asks the owner's
 * networkHelper for config, passing the owner's access token and the config and error listeners
 * the owner creates. Other response codes and disconnection do nothing; a null helper is only
 * logged.
 */
package com.brileren.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingSetupListener(private val owner: PurchaseFragment) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready.
            if (owner.networkHelper != null) {
                owner.networkHelper!!.getConfig(
                        owner.dataManager.accessToken,
                        owner.createConfigListener(),
                        owner.createErrorListener()
                )

            } else
                owner.logger!!.log("nwHelper is null")
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
