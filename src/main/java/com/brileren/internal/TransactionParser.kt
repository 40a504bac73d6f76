package com.brileren.internal

import org.json.JSONObject

object TransactionParser {
    /**
     * Reads the purchases from the "data" array. A missing array gives an empty list; a non-object
     * entry throws JSONException.
     */
    @JvmStatic
    fun parse(response: JSONObject): List<Transaction>? {
        val list = ArrayList<Transaction>()
        val data = response.optJSONArray("data") ?: return list
        for (i in 0 until data.length()) {
            val obj = data.getJSONObject(i)
            val transaction = Transaction()
            transaction.productId = obj.optString("product_id")
            transaction.transactionId = obj.optString("transaction_id")
            transaction.price = obj.optDouble("price", 0.0)
            transaction.currency = obj.optString("currency")
            transaction.purchaseDate = obj.optLong("purchase_date")
            list.add(transaction)
        }
        return list
    }
}
