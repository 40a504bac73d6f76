package com.brileren.internal

import android.content.Context
import org.json.JSONObject

object ResponseParser {
    /**
     * The banners of the banner-list response whose "banner_type" equals [type] ("popup" for the
     * login banner, "trigger-banner" for the called one).
     */
    @JvmStatic
    fun parseBanners(type: String, response: JSONObject): List<Banner> {
        val list = ArrayList<Banner>()
        val data = response.optJSONArray("data") ?: return list
        for (i in 0 until data.length()) {
            val obj = data.optJSONObject(i) ?: continue
            if (obj.optString("banner_type") == type) {
                list.add(ConfigChecker.parseBanner(obj))
            }
        }
        return list
    }

    /**
     * Stores whether the in-game button is on (see ConfigChecker.check) in SessionManager.
     */
    @JvmStatic
    fun saveIngameButton(context: Context, response: JSONObject) {
        SessionManager.getInstance(context).isIngameButton = ConfigChecker.check(context, response)
    }

    /**
     * The text value of [key] in the decoded tracking JSON, or null when the JSON can't be read.
     */
    @JvmStatic
    fun getValue(trackingData: String?, key: String): String? {
        return try {
            JSONObject(trackingData!!).optString(key)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The ThinkingData auto-track event names (for example "ta_app_start") in the "autoTrack"
     * array of the decoded tracking JSON; empty when there are none.
     */
    @JvmStatic
    fun parseAutoTrackEvents(trackingData: String?): List<String> {
        val list = ArrayList<String>()
        try {
            val array = JSONObject(trackingData!!).optJSONArray("autoTrack") ?: return list
            for (i in 0 until array.length()) {
                list.add(array.optString(i))
            }
        } catch (e: Exception) {
            // unreadable tracking data enables no auto track
        }
        return list
    }
}
