/*
 * Wraps the editor of EncryptedPreferences' shared preferences so that every key and value written
 * passes through CryptoUtils.encrypt first. Numbers and booleans are turned into text and stored
 * as encrypted strings, so readers must decrypt and parse them rather than use the typed getters.
 * Each put returns this wrapper, which keeps chained calls encrypting, while commit and apply pass
 * straight to the underlying editor.
 */
package com.brileren.internal

import android.content.SharedPreferences

class EncryptingEditor : SharedPreferences.Editor {
  /**
   * The editor is fetched at construction, so EncryptedPreferences.sharedPrefs must already be set
   * or construction throws.
   */
  private val delegate: SharedPreferences.Editor =
    EncryptedPreferences.sharedPrefs!!.edit()

  override fun putString(key: String?, value: String?): SharedPreferences.Editor {
    delegate.putString(CryptoUtils.encrypt(key), CryptoUtils.encrypt(value))
    return this
  }

  override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
    // A null set throws here, and an element that encrypts to null throws at the add below.
    val encryptedSet = HashSet<String>(values!!.size)
    for (value in values) {
      encryptedSet.add(CryptoUtils.encrypt(value)!!)
    }
    delegate.putStringSet(CryptoUtils.encrypt(key), encryptedSet)
    return this
  }

  override fun putInt(key: String, value: Int): SharedPreferences.Editor {
    delegate.putString(CryptoUtils.encrypt(key), CryptoUtils.encrypt(value.toString()))
    return this
  }

  override fun putLong(key: String, value: Long): SharedPreferences.Editor {
    delegate.putString(CryptoUtils.encrypt(key), CryptoUtils.encrypt(value.toString()))
    return this
  }

  override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
    delegate.putString(CryptoUtils.encrypt(key), CryptoUtils.encrypt(value.toString()))
    return this
  }

  override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
    delegate.putString(CryptoUtils.encrypt(key), CryptoUtils.encrypt(value.toString()))
    return this
  }

  override fun remove(key: String): SharedPreferences.Editor {
    delegate.remove(CryptoUtils.encrypt(key))
    return this
  }

  override fun clear(): SharedPreferences.Editor {
    delegate.clear()
    return this
  }

  override fun commit(): Boolean {
    return delegate.commit()
  }

  override fun apply() {
    delegate.apply()
  }
}
