/*
 * Handles the JSON reply of the config request as a Volley listener. It logs the body and closes
 * the SDK dialog, then either stores and applies the configuration or reports failure to
 * ActivityTracker. On success the encrypted copy, the parsed configuration and the preferences
 * written from it come before the language choice and onConfigLoaded, because those steps read
 * sdk.configuration.
 */
package com.brileren.internal

import android.text.TextUtils
import com.android.volley.Response
import com.valraren.gamesdk.core.SplayGameSDK
import org.json.JSONObject
import java.util.Locale

class ConfigResponseListener(val sdk: SplayGameSDK) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        handleConfigResponse(response)
    }

    fun handleConfigResponse(response: JSONObject) {
        sdk.logger!!.log(response.toString())
        sdk.closeDialog()

        // A missing status reads as false and a missing error_code reads as 0, so success needs
        // status true and no nonzero error_code.
        val status = response.optBoolean("status")
        val errorCode = response.optInt("error_code")

        if (status && errorCode == 0) {
            if (!TextUtils.isEmpty(response.toString())) {
                AppUtils.saveEncryptedFile(ActivityTracker.currentActivity(), response.toString(), "config.sdk")
                Analytics.logEvent("api_get_config", "success", "success")
                // This must run before the setters below that read sdk.configuration with !!.
                sdk.configuration = ConfigParser.parseConfiguration(ActivityTracker.currentActivity()!!, response)

                sdk.setApiKeyPreference(sdk.apiKey)
                sdk.setSandboxApiKeyPreference(sdk.sandboxApiKey)
                sdk.setEnableLog(sdk.configuration!!.showLog)
                sdk.setServiceIDPreference(sdk.configuration!!.serviceId)
                sdk.setClientIp(sdk.configuration!!.ipClient)
                sdk.setBadWord()
                if (AppUtils.isThinkingDataEnabled(ActivityTracker.currentActivity()!!)) {
                    sdk.trackingInfo()
                }

                sdk.setStatusIngameButton()

                val preferenceHelper = SplayGameSDK.Companion.instance!!.preferenceHelper
                // The language is chosen only while firstOpenScreenLogin is empty, and marking it
                // at once makes later config replies skip this block.
                if (TextUtils.isEmpty(preferenceHelper!!.firstOpenScreenLogin)) {
                    SplayGameSDK.Companion.instance!!.preferenceHelper!!.markFirstOpenScreenLogin()

                    // The device language wins if the pipe-separated list holds it, else en if
                    // listed, else the first entry; with list vi|th and device fr, vi is saved,
                    // and with vi|en and fr, en is saved.
                    val languages = sdk.configuration!!.language.split("|")
                    var defaultLangCode = Locale.getDefault().language
                    var defaultLanguage = if (languages.isNotEmpty()) languages[0] else "en"
                    if (!languages.contains(defaultLangCode)) {
                        defaultLanguage = if (languages.contains("en")) {
                            "en"
                        } else {
                            defaultLanguage
                        }
                        defaultLangCode = defaultLanguage
                    }
                    LanguageUtils.saveLanguage(ActivityTracker.currentActivity()!!, defaultLangCode)
                    ActivityTracker.onDefaultLanguageSet()
                }
                ActivityTracker.onConfigLoaded()

                // When configPending is set, the login form is shown as soon as the configuration
                // has been applied.
                if (sdk.configPending) {
                    sdk.showLoginForm()
                }
            } else {
                ActivityTracker.onConfigFailed()
            }
        } else {
            // On the failure path the server message, cut by truncateTo100, becomes the analytics
            // error label.
            val message = response.optString("message")
            Analytics.logEvent("api_get_config", "error", AppUtils.truncateTo100(message)!!)
            ActivityTracker.onConfigFailed()
        }
    }

}
