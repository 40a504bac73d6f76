/*
 * Builds a SplaySession from a login JSON response, reading from the nested "data" object when
 * there is one. access_token, expires_in and user_id are required. refresh_token and username
 * default to empty strings, and age and email are set only when present. A user_id that is empty
 * or the text "null" yields null, as does any JSONException. When "hash" is present, the session
 * is returned only if the hash equals AppUtils.md5Hex of the access token, expiry, refresh token,
 * user id and user name, joined in that order.
 */
package com.brileren.internal

import android.text.TextUtils
import com.valraren.gamesdk.models.SplaySession
import org.json.JSONException
import org.json.JSONObject

object SessionParser {
    @JvmStatic
    fun parseSession(obj: JSONObject): SplaySession? {
        var obj = obj
        val session: SplaySession
        try {
            if (obj.has("data")) {
                obj = obj.getJSONObject("data")
            }
            session = SplaySession()
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        try {
            val accessToken = obj.getString("access_token")
            val refreshToken = if (obj.has("refresh_token")) obj.getString("refresh_token") else ""
            val expiredTime = obj.getString("expires_in")
            if (obj.has("age")) {
                session.age = obj.getInt("age")
            }
            val userName = if (obj.has("username")) obj.getString("username") else ""
            if (obj.has("username")) {
                val userNameCheckFastLogin = obj.getString("username")
                // Usernames starting with _fastlogin_ set accountType to 1 and others set it to 0.
                // Without a username, accountType is left unset.
                if (userNameCheckFastLogin.startsWith("_fastlogin_")) {
                    session.accountType = 1
                } else {
                    session.accountType = 0
                }
            }
            val userId = obj.getString("user_id")
            if (userId == "null" || TextUtils.isEmpty(userId)) {
                return null
            }
            if (obj.has("email")) {
                session.email = obj.getString("email")
            }
            session.accessToken = accessToken
            session.refreshToken = refreshToken
            session.expireDate = expiredTime
            session.userId = userId
            session.userName = userName

            if (obj.has("hash")) {
                val hash = obj.getString("hash")
                val key = StringBuilder()
                key.append(accessToken)
                key.append(expiredTime)
                key.append(refreshToken)
                key.append(userId)
                key.append(userName)
                // compare hash
                return if (TextUtils.equals(hash, AppUtils.md5Hex(key.toString()))) {
                    session
                } else null
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return session
    }
}
