/*
 * Receives the Play Billing consume result for one purchase made from PurchaseFragment and, on
 * success, reports it through the fragment's networkHelper.logIap, with the fragment's listeners
 * taking the reply.
 */
package com.brileren.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

class ConsumeResponseHandler(
  private val owner: PurchaseFragment,
  private val purchase: Purchase
) :
  ConsumeResponseListener {
  override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      owner.selectedItem!!.price.toString()
      owner.gameCurrency!!.data!!
      // Besides the fragment's order id and item price, this sends the Play order id, the purchase
      // JSON followed by ",TransID: " and that order id, and the package name, mProduct and
      // purchase token joined by bars.
      owner.networkHelper.logIap(
        owner.logTag,
        owner.dataManager.accessToken,
        owner.orderId,
        owner.selectedItem!!.price!!,
        "${purchase.orderId}",
        purchase.originalJson + ",TransID: " + purchase.orderId,
        purchase.packageName + "|" + owner.mProduct + "|" + purchase.purchaseToken,
        owner.createPurchaseListener(),
        owner.createErrorListener("api_log_iap", "")
      )
    } else {
      // A failed consume is reported through finishWithMessage and analytics with its response code, and
      // the purchase is not logged.
      owner.finishWithMessage("error_config ${billingResult.responseCode}")
      Analytics.logEvent("consume_iap", "error", "error: " + billingResult.debugMessage)
    }
  }
}
