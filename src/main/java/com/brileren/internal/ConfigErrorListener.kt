/*
 * Handles a failed configuration request by recording the failure in analytics, closing the SDK
 * dialog and restoring configuration from an encrypted cache file. When the cache has content it
 * is parsed into AppConfig; otherwise AppConfig is used with a single login method. Both paths
 * then store the SDK's live and sandbox API keys as preferences.
 */
package com.brileren.internal

import android.text.TextUtils
import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.core.SplayGameSDK
import org.json.JSONObject

class ConfigErrorListener internal constructor(private val sdk: SplayGameSDK) :
    Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // The analytics label is the cause's message cut by truncateTo100 when there is one; a
        // missing cause or an empty message uses the fixed label connection_error.
        if (error.cause != null) {
            if (!TextUtils.isEmpty(error.cause!!.message)) {
                Analytics.logEvent(
                    "api_get_config",
                    "connection_error",
                    AppUtils.truncateTo100("" + error.cause!!.message)!!)
            } else {
                Analytics.logEvent("api_get_config", "connection_error", "connection_error")
            }
        } else {
            Analytics.logEvent("api_get_config", "connection_error", "connection_error")
        }

        sdk.closeDialog()
        // Any failure while reading, decrypting or parsing the cache is only logged under the SDK
        // tag. This includes a null top activity at the non-null assertion below.
        try {
            // Fall back to the configuration cached on disk
            val content =
                AppUtils.readEncryptedFile(ActivityTracker.topActivity(), "config.sdk")
            if (!TextUtils.isEmpty(content)) {
                val jObject = JSONObject(content)

                ConfigParser.parseConfiguration(ActivityTracker.topActivity()!!, jObject)
                sdk.configuration = AppConfig
                sdk.setApiKeyPreference(sdk.apiKey)
                sdk.setSandboxApiKeyPreference(sdk.sandboxApiKey)
            } else {
                // Without cached content, AppConfig is used unparsed and its login methods are
                // replaced by a list holding only LOGIN_SCOIN.
                sdk.configuration = AppConfig
                val menuList: ArrayList<String> = ArrayList()
                menuList.add("LOGIN_SCOIN")
                sdk.configuration!!.loginMethods = menuList
                sdk.setApiKeyPreference(sdk.apiKey)
                sdk.setSandboxApiKeyPreference(sdk.sandboxApiKey)
            }
        } catch (e: Exception) {
            val message = "Exception:onGetConfigError " + e.message
            Log.e(SplayGameSDK.TAG, message, e)
        }
    }
}
