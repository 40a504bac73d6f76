/*
 * Turns JSON configuration and product lists into values on the shared AppConfig object and
 * SessionManager settings. parseConfiguration reads the top level, or its "data" object, and
 * writes each known key. parseInAppProducts then attaches one product list to every payment method
 * already stored in AppConfig, so products only land after parseConfiguration has set
 * paymentMethods. Both return the AppConfig object itself and stop parsing at the first JSON
 * error, keeping whatever was written before it.
 */
package com.brileren.internal

import android.content.Context
import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

object ConfigParser {

    /**
     * Copies known keys into AppConfig and SessionManager, from the "data" object if there is
     * one. Absent keys leave earlier values as they were. A JSONException stops parsing and keeps
     * whatever was already set. Returns AppConfig.
     */
    fun parseConfiguration(context: Context, obj: JSONObject): AppConfig {

        try {
            var `object` = obj
            // If "data" exists but is not an object, getJSONObject throws and nothing is set, not
            // even the registerMethods default.
            if (`object`.has("data")) {
                `object` = `object`.getJSONObject("data")
            }
            if (`object`.has("showLog")) {
                AppConfig.showLog = `object`.getBoolean("showLog")
            }
            if (`object`.has("serviceId")) {
                AppConfig.serviceId = `object`.getLong("serviceId")
            }
            if (`object`.has("lang")) {
                // Replaces every "|cn" with "|zh", e.g. "en|cn" becomes "en|zh"; other values pass
                // unchanged.
                AppConfig.language = `object`.getString("lang").replace("|cn", "|zh")
            }
            if (`object`.has("ip_client")) {
                AppConfig.ipClient = `object`.getString("ip_client")
            }
            if (`object`.has("minVersionAndroid")) {
                AppConfig.minVersionAndroid = `object`.getInt("minVersionAndroid")
            }
            if (`object`.has("enableITOXI")) {
                AppConfig.enableITOXI = `object`.getInt("enableITOXI")
            }
            if (`object`.has("enable_play_time")) {
                AppConfig.enablePlayTime = `object`.getInt("enable_play_time")
            }

            // The list is rebuilt on each call, so a repeat parse replaces the earlier methods
            // rather than adding to them. An empty array gives an empty list, not null.
            if (`object`.has("loginMethods")) {
                val loginMethods = `object`.getJSONArray("loginMethods")
                val list = ArrayList<String>()
                for (i in 0 until loginMethods.length()) {
                    list.add(loginMethods.getString(i))
                }
                AppConfig.loginMethods = list
            }

            if (`object`.has("tracking_partners")) {
                val arr = `object`.getJSONArray("tracking_partners")
                // The array is stored as its compact JSON text rather than as parsed values.
                val settingsProvider = SessionManager.getInstance(context)
                settingsProvider.setTrackingPartners(arr.toString())
            }
            if (`object`.has("other_config")) {
                // getString turns a non-string value into its text, so a number or nested object
                // is stored as text too.
                val arr = `object`.getString("other_config")
                val settingsProvider = SessionManager.getInstance(context)
                settingsProvider.otherConfig = arr.toString()
            }

            // An empty array gives an empty list here; only a missing key falls back to USERNAME
            // and MOBILE.
            if (`object`.has("registerMethods")) {
                val registerMethods = `object`.getJSONArray("registerMethods")
                if (registerMethods.length() >= 0) {
                    val methods = ArrayList<String>()
                    for (i in 0 until registerMethods.length()) {
                        methods.add(registerMethods.getString(i))
                    }
                    AppConfig.registerMethods = methods
                } else {
                    val defaults = ArrayList<String>()
                    defaults.add("USERNAME")
                    defaults.add("MOBILE")
                    AppConfig.registerMethods = defaults
                }
            } else {
                // Unlike the other keys, a missing registerMethods resets the value to the two
                // defaults on every call.
                val defaults = ArrayList<String>()
                defaults.add("USERNAME")
                defaults.add("MOBILE")
                AppConfig.registerMethods = defaults
            }
            if (`object`.has("gameCurrency")) {
                val currencyObj = `object`.getJSONObject("gameCurrency")
                val currency = GameCurrency()
                // optString gives an empty string for a missing data or type, so a currency object
                // is created whenever the key exists.
                currency.data = currencyObj.optString("data")
                currency.type = currencyObj.optString("type")
                AppConfig.gameCurrency = currency
            }
            if (`object`.has("term_info")) {
                // All six URLs are written even when absent, as empty strings from optString, so a
                // partial term_info clears the entries it omits.
                val termObj = `object`.getJSONObject("term_info")
                val privacyUrlVi = termObj.optString("privacy_url_vi")
                val privacyUrlEn = termObj.optString("privacy_url_en")
                val privacyUrlKm = termObj.optString("privacy_url_km")
                val tosUrlVi = termObj.optString("tos_url_vi")
                val tosUrlEn = termObj.optString("tos_url_en")
                val tosUrlKm = termObj.optString("tos_url_km")
                val settingsProvider = SessionManager.getInstance(context)
                settingsProvider.privacyUrlVietnamese = privacyUrlVi
                settingsProvider.privacyUrlEnglish = privacyUrlEn
                settingsProvider.privacyUrlCambodian = privacyUrlKm
                settingsProvider.privacyTermOfServiceVietnamese = tosUrlVi
                settingsProvider.privacyTermOfService = tosUrlEn
                settingsProvider.privacyTermOfServiceCambodian = tosUrlKm
            }

            // Builds method, then option, then amount objects. A method without "options" gets no
            // options assigned, and an option without "amounts" gets an empty amount list.
            if (`object`.has("paymentMethods")) {
                val methodArr = `object`.getJSONArray("paymentMethods")
                val list = ArrayList<PaymentMethod>()

                for (k in 0 until methodArr.length()) {
                    val methodObj = methodArr.getJSONObject(k)

                    val paymentMethod = PaymentMethod()
                    paymentMethod.method = methodObj.optString("method")

                    if (methodObj.has("notice")) {
                        paymentMethod.notice = methodObj.getString("notice")
                    }

                    if (methodObj.has("options")) {
                        val optionArr = methodObj.getJSONArray("options")
                        val options = ArrayList<PaymentOption>()

                        for (i in 0 until optionArr.length()) {
                            val paymentOption = PaymentOption()
                            val optionObj = optionArr.getJSONObject(i)

                            val amountArr = optionObj.optJSONArray("amounts")
                            val amounts = ArrayList<PaymentAmount>()

                            // optJSONArray returns null when "amounts" is missing or not an array,
                            // so the bound is 0 and the body never reads amountArr.
                            for (j in 0 until (amountArr?.length() ?: 0)) {
                                val amountObj = amountArr.getJSONObject(j)
                                val paymentAmount = PaymentAmount()
                                // optDouble yields NaN for a missing or non-numeric field; a
                                // numeric string such as "10" is read as 10.0.
                                paymentAmount.amount = amountObj.optDouble("amount")
                                paymentAmount.gameCurrency = amountObj.optDouble("gameCurrency")

                                // promotion is assigned only when the key exists; otherwise it
                                // keeps PaymentAmount's own value.
                                if (amountObj.has("promotion")) {
                                    paymentAmount.promotion = amountObj.getDouble("promotion")
                                }
                                amounts.add(paymentAmount)
                            }
                            paymentOption.amounts = amounts

                            if (TextUtils.isEmpty("")) {
                                paymentOption.currency = optionObj.optString("currency")
                            } else {
                                paymentOption.currency = ""
                            }
                            options.add(paymentOption)
                        }

                        paymentMethod.options = options
                    }
                    list.add(paymentMethod)
                }

                // Assigned only after the whole loop, so an error inside any method leaves the
                // earlier AppConfig.paymentMethods in place.
                AppConfig.paymentMethods = list
            }

        } catch (e: JSONException) {
            // a malformed configuration leaves the values parsed so far
        }
        return AppConfig
    }

    /**
     * Reads "data" as an array of products and gives the same list instance to every payment
     * method, so a change to one method's list shows in all of them. With null paymentMethods the
     * products are dropped.
     */
    fun parseInAppProducts(obj: JSONObject): AppConfig {
        val list = ArrayList<InAppProduct>()
        try {
            if (obj.has("data")) {
                val `object` = obj.getJSONArray("data")

                for (i in 0 until `object`.length()) {
                    val objProduct = `object`.getJSONObject(i)
                    val product = InAppProduct()
                    product.productId = objProduct.optString("productid")
                    product.price = objProduct.optString("price")
                    // A missing gameCurrency becomes NaN through optDouble; a missing productid or
                    // price becomes an empty string.
                    product.gameCurrency = objProduct.optDouble("gameCurrency")

                    if (objProduct.has("promotion")) {
                        product.promotion = objProduct.getDouble("promotion")
                    }
                    list.add(product)
                }
            }

        } catch (e: Exception) {
            // products parsed before the error are kept
        }

        var paymentMethods = AppConfig.paymentMethods
        if (paymentMethods != null) {
            // An empty method list returns at once, so the parsed products are attached nowhere.
            if (paymentMethods.size == 0) return AppConfig
            for (paymentMethod in paymentMethods) {
                paymentMethod.inAppProducts = list
            }

            AppConfig.paymentMethods = paymentMethods
        }
        return AppConfig
    }

}
