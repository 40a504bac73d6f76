/*
 * Runs a one-time in-app purchase of a single product through Google Play Billing. initData reads
 * the order and product ids, builds the BillingClient and starts its connection. The config
 * response then finds the product among the server's payment methods and, if the client is ready,
 * queryProductDetails launches the billing flow. Completed purchases reach purchaseListener, which
 * consumes each one through ConsumeResponseHandler, and the purchase-log response shows a success
 * dialog. Most failure paths end in finishWithMessage, which broadcasts the outcome and finishes
 * the host activity with RESULT_OK.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.models.SplayTransResult
import com.valraren.splay.R
import org.json.JSONObject

class PurchaseFragment : BaseFragment() {

    companion object {
        const val INITIAL_STATE = 0
    }

    private var args: Bundle? = null
    internal var gameCurrency: GameCurrency? = null
    private var configData: AppConfig? = null
    internal var mProduct: String? = null
    internal var selectedItem: InAppProduct? = null
    private var mBillingClient: BillingClient? = null
    private var productDetails: ProductDetails? = null
    /**
     * Stays empty when the arguments carry no order_id. If the key is present with a null value,
     * the assertion on getString throws.
     */
    internal var orderId: String = ""
    /**
     * The requested product id is appended on each match in the config response, so duplicate item
     * ids add it more than once.
     */
    internal var pendingProductIds: ArrayList<String?> = ArrayList<String?>()

    override fun initData() {
        // The loader stays up until a config or purchase response dismisses it or the activity
        // finishes.
        showLoading("", true)
        val bundle = arguments
        if (bundle != null) {
            args = bundle
            if (args!!.containsKey("order_id")) {
                orderId = args!!.getString("order_id")!!
            }

            if (args!!.containsKey("product_id")) {
                mProduct = args!!.getString("product_id")
            }
        }

        // The client sends purchases to purchaseListener and accepts pending one-time purchases.
        // BillingSetupListener gets the connection result asynchronously, so isReady may still be
        // false when the config response arrives.
        mBillingClient = BillingClient.newBuilder(hostContext!!)
            .setListener(purchaseListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        mBillingClient?.startConnection(BillingSetupListener(this))
        if (hostContext != null) {
            Analytics.logScreen(activity, "iap")
        }
    }

    override fun setupViews() {
    }

    fun createErrorListener(): Response.ErrorListener {
        return Response.ErrorListener { error: VolleyError? ->
            dismissLoading()
            if (error?.cause != null && !TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent("api_get_config", "connection_error", AppUtils.truncateTo100(error.cause!!.message).toString(), 0L)
            } else {
                Analytics.logEvent("api_get_config", "connection_error", "connection_error", 0L)
            }
            finishWithMessage("error_config get_config_error")
        }
    }

    /**
     * Builds the success callback for the config request. A response succeeds only when status is
     * true and error_code is 0. Because optBoolean and optInt return false and 0 for missing keys,
     * a body with no error_code still passes if status is true.
     */
    fun createConfigListener(): Response.Listener<JSONObject> {
        return Response.Listener<JSONObject> { response ->
            logger?.log(response.toString())

            dismissLoading()
            val status = response.optBoolean("status")
            val errorCode = response.optInt("error_code")
            if (status && errorCode == 0) {
                Analytics.logEvent("api_get_config", "success", "success")
                configData =
                    ConfigParser.parseInAppProducts(response)
                gameCurrency = configData!!.gameCurrency
                val paymentMethodsList: List<PaymentMethod>? =
                    configData!!.paymentMethods

                if (paymentMethodsList != null) {
                    var productFound = false
                    // Only the first method that has items is searched for the product
                    for (paymentMethod in paymentMethodsList) {
                        if (paymentMethod.inAppProducts != null && paymentMethod.inAppProducts!!.size > 0) {
                            for (itemIAP in paymentMethod.inAppProducts!!) {
                                // Every item in that method is checked. With duplicate ids, the
                                // last match becomes selectedItem and each match adds to
                                // pendingProductIds.
                                if (TextUtils.equals(itemIAP.productId, mProduct)) {
                                    selectedItem = itemIAP
                                    pendingProductIds.add(mProduct)
                                    productFound = true
                                }
                            }
                            break
                        }
                    }
                    // Covers two cases: no method has items, or the product is missing from the
                    // first method that has items. The activity is finished here and then again
                    // inside finishWithMessage, which also sends the broadcast.
                    if (!productFound) {
                        (hostContext as Activity).setResult(Activity.RESULT_OK)
                        (hostContext as Activity).finish()
                        finishWithMessage("error_config wrong_config_or_invalid_item")
                        return@Listener
                    }

                    // If the client is not ready yet, this callback queries nothing.
                    if (mBillingClient!!.isReady) {
                        queryProductDetails()
                    }
                } else {
                    // A null payment list ends with the generic toast and RESULT_OK but sends no
                    // broadcast.
                    Toast.makeText(
                        hostContext,
                        getString(R.string.recharge_error_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    (hostContext as Activity).setResult(Activity.RESULT_OK)
                    (hostContext as Activity).finish()
                }
            } else {
                // The server's own message becomes the broadcast error text and may become the
                // toast.
                val message = response.optString("message")
                finishWithMessage(message)
            }
        }
    }

    /**
     * Builds the callback for the purchase-log request. On success with a parsable transaction
     * result, a congratulations dialog passes the result to PaymentCallback. If parseTransResult
     * returns null, nothing more happens, and the loader is already dismissed.
     */
    fun createPurchaseListener(): Response.Listener<JSONObject> {
        return Response.Listener { response: JSONObject ->
            logger!!.log(response.toString())
            dismissLoading()
            try {
                val status = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                if (status && errorCode == 0) {
                    Analytics.logEvent("api_log_iap", "success", "success")
                    val transResult = TransResultParser.parseTransResult(response)
                    if (transResult != null) {
                        DialogHelper.showDialog(hostContext,
                            hostContext!!.resources.getString(R.string.congrats),
                            hostContext!!.resources.getString(R.string.ggplay_payment_success),
                            PaymentCallback(transResult, this)
                        )
                    }
                } else {
                    val message = response.optString("message")
                    finishWithMessage(message)
                }
            } catch (e: Exception) {
                // Exceptions from parsing or showing the dialog end the purchase with the
                // exception message. They are logged to analytics only when that message is
                // non-empty.
                finishWithMessage("error_config Exception " + e.message)
                if (!TextUtils.isEmpty(e.message)) {
                    Analytics.logEvent("api_log_iap", "error", AppUtils.truncateTo100(e.message)!!)
                }

                e.printStackTrace()
            }
        }
    }

    /**
     * The billing library calls this after the flow. In an OK result, each purchase shows a
     * notifying loader and is consumed. Any other response code, whether a cancel or not, finishes
     * with the same user_cancel message.
     */
    private val purchaseListener: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            for (purchase in purchases) {
                showLoading(hostContext!!.resources.getString(R.string.inapp_purchase_notify), false)
                consumePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            finishWithMessage("error_config user_cancel")
        } else {
            finishWithMessage("error_config user_cancel")
        }
    }

    /**
     * Queries Play for the INAPP details of mProduct and launches the billing flow inside the
     * async callback. mProduct must already be set, or its assertion throws.
     */
    fun queryProductDetails() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mProduct!!)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )

        mBillingClient?.queryProductDetailsAsync(queryProductDetailsParams.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                // Each returned detail launches a flow, and productDetails ends up holding the
                // last one.
                for (productDetail in productDetailsList) {
                    productDetails = productDetail

                    val productDetailsParamsList =
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails!!)
                                .build()
                        )
                    productDetails?.let {
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()

                        val billingClient = mBillingClient
                        if (billingClient != null) {
                            // launchBillingFlow needs an Activity, so hostContext is cast. A
                            // failed cast or launch goes to the catch and ends the purchase.
                            try {
                                // Prompt user to make the payment.
                                billingClient.launchBillingFlow(hostContext as Activity, billingFlowParams)
                            } catch (e: Exception) {
                                finishWithMessage("error_config Problem setting up in-app billing:")
                            }
                        } else {
                            finishWithMessage("error_config Problem setting up in-app billing:")
                        }
                    } ?: run {
                        finishWithMessage("error_config Problem setting up in-app billing:")
                    }
                }
            } else {
                // An error code or an empty details list, for example a product id Play does not
                // know, ends the purchase.
                finishWithMessage("error_config Problem setting up in-app billing:")
            }
        }
    }

    /**
     * Any activity result delivered to this fragment, whatever its codes, ends the purchase with
     * the billing setup error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logger!!.log("onActivityResult($requestCode,$resultCode,$data")
        finishWithMessage("error_config Problem setting up in-app billing:")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Hides the host activity's root_view with INVISIBLE, which keeps its layout space.
        val sdkView = requireActivity().findViewById<LinearLayout>(R.id.root_view)
        sdkView.visibility = View.INVISIBLE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection opened in initData.
        mBillingClient?.endConnection()
    }

    /**
     * Always broadcasts "com.brileren.purchase.finished" locally with the message under the
     * transaction error key, even when the message is null. Null or empty shows the generic error
     * toast, and text containing "error_config" shows none. The host always gets RESULT_OK.
     */
    fun finishWithMessage(message: String?) {
        val intent = Intent("com.brileren.purchase.finished")
        val bundle = Bundle()
        bundle.putString(
            "com.valraren.gamesdk.transaction.error",
            message
        )
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(hostContext!!).sendBroadcast(intent)
        // For example, null or "" gives the generic toast, "error_config user_cancel" gives no
        // toast, and "Card declined" is shown as written.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(
                hostContext!!,
                hostContext!!.resources.getString(R.string.recharge_error_message),
                Toast.LENGTH_SHORT
            ).show()
        } else if (!message!!.contains("error_config")) {
            Toast.makeText(hostContext!!, message, Toast.LENGTH_SHORT).show()
        }
        (hostContext as Activity).setResult(Activity.RESULT_OK)
        (hostContext as Activity).finish()
    }

    fun consumePurchase(purchase: Purchase) {
        // Consuming lets the same one-time product be bought again. ConsumeResponseHandler
        // receives the result together with the purchase.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val consumeListener = ConsumeResponseHandler(this, purchase)
        mBillingClient?.consumeAsync(consumeParams, consumeListener)
    }

}
