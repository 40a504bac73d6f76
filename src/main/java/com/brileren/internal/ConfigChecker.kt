package com.brileren.internal

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parsers for the news list, the banner list and the in-game button responses.
 */
object ConfigChecker {

    /**
     * The "news" array of the news-list response's "data" object.
     */
    @JvmStatic
    fun parseNewsList(response: JSONObject): ArrayList<NewsItem> {
        return parseNewsItems(response.optJSONObject("data")?.optJSONArray("news"))
    }

    /**
     * The "events" array of the news-list response's "data" object.
     */
    @JvmStatic
    fun parseEventList(response: JSONObject): ArrayList<NewsItem> {
        return parseNewsItems(response.optJSONObject("data")?.optJSONArray("events"))
    }

    /**
     * Every banner of the banner-list response's "data" array, whatever its banner_type.
     */
    @JvmStatic
    fun parseBanners(response: JSONObject): ArrayList<Banner> {
        val list = ArrayList<Banner>()
        val data = response.optJSONArray("data") ?: return list
        for (i in 0 until data.length()) {
            val obj = data.optJSONObject(i) ?: continue
            list.add(parseBanner(obj))
        }
        return list
    }

    /**
     * True when the in-game button response succeeded (status true, error_code 0) and its "data"
     * has enable true. A "review_url" in data is saved as the "sdkReviewUrl" preference, which is
     * opened when the button is off.
     */
    @JvmStatic
    fun check(context: Context, response: JSONObject): Boolean {
        val data = response.optJSONObject("data")
        if (data != null && data.has("review_url")) {
            PrefsHelper.putString(context, "sdkReviewUrl", data.optString("review_url"))
        }
        return response.optBoolean("status") && response.optInt("error_code") == 0 &&
                data != null && data.optBoolean("enable")
    }

    internal fun parseBanner(obj: JSONObject): Banner {
        return Banner(
            obj.optInt("id"),
            obj.optInt("position"),
            obj.optString("title"),
            obj.optString("image_url"),
            obj.optString("link"),
            obj.optString("type")
        )
    }

    private fun parseNewsItems(array: JSONArray?): ArrayList<NewsItem> {
        val list = ArrayList<NewsItem>()
        if (array == null) return list
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val item = NewsItem()
            item.id = obj.optInt("id")
            item.title = obj.optString("title")
            item.imageUrl = obj.optString("image_url")
            item.timestamp = obj.optLong("timestamp")
            list.add(item)
        }
        return list
    }
}
