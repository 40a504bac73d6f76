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
  /**
   * The purchase is logged to the server only after a successful consume. The log carries both the
   * fragment's order ID and the purchase's own orderId.
   */
  override fun onConsumeResponse(p0: BillingResult, p1: String) {
    if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
      val t =
        "==== " + purchase.originalJson
      val ct = "partnerInfo = " + PurchaseFragment.getOrderId(owner)
      PurchaseFragment.getSelectedItem(owner)!!.price.toString()
      PurchaseFragment.getIapConfig(owner)!!.data!!
      owner.getNetworkHelper().logIap(
        owner.getLogTag(),
        owner.getCurrentUser()!!.accessToken,
        PurchaseFragment.getOrderId(owner),
        PurchaseFragment.getSelectedItem(owner)!!.address!!,
        "${purchase.orderId}",
        purchase.originalJson + ",TransID: " + purchase.orderId,
        purchase.packageName + "|" + PurchaseFragment.getProductId(owner) + "|" + purchase.purchaseToken,
        PurchaseFragment.getResponseListener(owner),
        owner.createErrorListener("api_log_iap", "")
      )
    } else {
      val t = "p0.responseCode = ${p0.responseCode}"
      // A failed consume is reported through postError and analytics with its response code, and
      // the purchase is not logged.
      PurchaseFragment.postError(owner, "error_config ${p0.responseCode}")
      Analytics.logEvent("consume_iap", "error", "error: " + p0.debugMessage)
      val ct = p0.debugMessage
    }
  }
}
