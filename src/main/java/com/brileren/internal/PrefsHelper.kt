/*
 * Reads and writes typed values in one private preferences file, and each write is committed
 * synchronously before the method returns.
 */
package com.brileren.internal

import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {
  private const val PREFS_MODE = Context.MODE_PRIVATE

  @JvmStatic
  fun getPrefs(context: Context?): SharedPreferences =
    context!!.getSharedPreferences("VALRAREN_SDK_PREFERENCES", PREFS_MODE)

  fun putBoolean(context: Context, key: String?, value: Boolean?) {
    getPrefs(context).edit().putBoolean(key, value!!).commit()
  }

  fun getBoolean(context: Context?, key: String?, valueDefault: Boolean): Boolean =
    getPrefs(context).getBoolean(key, valueDefault)

  fun putString(context: Context, key: String?, value: String?) {
    getPrefs(context).edit().putString(key, value).commit()
  }

  fun getString(context: Context?, key: String?, valueDefault: String?): String? {
    val prefs = getPrefs(context)
    // Reading the raw map lets a value stored under another type come back as text: a stored Int 5
    // gives "5" and a Boolean true gives "true", while other types such as a string set give the
    // default.
    val oStored = prefs.all[key]
    return when (oStored) {
      null -> valueDefault
      is String -> oStored
      is Number -> oStored.toString()
      is Boolean -> oStored.toString()
      else -> valueDefault
    }
  }

  fun putLong(context: Context, key: String, value: Long) {
    getPrefs(context).edit().putLong(key, value).commit()
  }

  /**
   * A missing key reads as 0L, but a key that holds another type makes getLong throw
   * ClassCastException.
   */
  fun getLong(context: Context?, key: String?): Long =
    getPrefs(context).getLong(key, 0L)

  @JvmStatic
  fun putInt(value: Int, context: Context?, key: String) {
    getPrefs(context).edit().putInt(key, value).commit()
  }

  fun getInt(context: Context?, key: String?): Int =
    getPrefs(context).getInt(key, 0)
}
