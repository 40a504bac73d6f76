/*
 * Turns a transaction JSON response into a SplayTransResult, or into null when parsing fails.
 */
package com.brileren.internal

import com.valraren.gamesdk.models.SplayTransResult
import org.json.JSONException
import org.json.JSONObject

object TransResultParser {
    fun parseTransResult(result: JSONObject): SplayTransResult? {
        try {
            val transResult = SplayTransResult()
            // status, error_code and message are required. If any is missing or has the wrong
            // type, the method returns null rather than a partial result.
            transResult.status = result.getBoolean("status")
            transResult.errorCode = result.getInt("error_code")
            transResult.message = result.getString("message")

            // A present "data" object must hold all five fields, or the whole result is null.
            // Without "data", the payment fields keep whatever values SplayTransResult gives them.
            if (result.has("data")) {
                val `object` = result.getJSONObject("data")
                transResult.amount = `object`.getInt("amount")
                transResult.time = `object`.getString("time")
                transResult.paymentType = `object`.getString("type")
                transResult.vtcTransactionId = `object`.getLong("transaction_id")
                transResult.currency = `object`.getString("currency")
            }
            return transResult
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }
}
