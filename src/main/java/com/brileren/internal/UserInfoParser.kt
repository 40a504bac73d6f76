package com.brileren.internal

import org.json.JSONObject

object UserInfoParser {
    /**
     * Reads the user from the "data" object of a user-info response; missing text fields are "",
     * a missing has_password is false. Returns null when there is no "data" object.
     */
    @JvmStatic
    fun parse(response: JSONObject): UserInfo? {
        val data = response.optJSONObject("data") ?: return null
        val user = UserInfo()
        user.username = data.optString("username")
        user.email = data.optString("email")
        user.mobile = data.optString("mobile")
        user.maskedMobile = data.optString("masked_mobile")
        user.hasPassword = data.optBoolean("has_password")
        return user
    }
}
