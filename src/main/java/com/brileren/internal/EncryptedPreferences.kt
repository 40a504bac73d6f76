package com.brileren.internal

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * A `SharedPreferences` implementation that encrypts all keys and values.
 */
class EncryptedPreferences
/**
 * Initializes an instance of this class.
 *
 * @param context The context.
 */
    (context: Context) : SharedPreferences {


    /**
     * Registers a callback to be invoked when a change happens to a preference.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // The underlying store holds encrypted keys, so the listener receives encrypted key
        // strings, not the plain keys.
        sharedPrefs!!.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Determines whether there is a preference referenced by a given key.
     *
     * @param key The unencrypted key.
     * @return True if there key was found and false otherwise.
     */
    override fun contains(key: String): Boolean {
        // Lookups rely on encrypt giving the same output for the same plain key every time.
        return sharedPrefs!!.contains(CryptoUtils.encrypt(key))
    }

    /**
     * Returns a [SharedPreferences.Editor] for making modifications to the preferences.
     */
    override fun edit(): SharedPreferences.Editor {
        return EncryptingEditor()
    }

    /**
     * Returns a mapping of all key value pairs in the SharedPreferences.
     *
     * @return The map of all key value pairs in the shared preferences.
     */
    override fun getAll(): MutableMap<String, Any?> {
        // Every value comes back as a decrypted String, whatever type was written. Entries whose
        // key or value fails to decrypt are skipped.
        val all = sharedPrefs!!.all
        val result = HashMap<String, Any?>(all.size)
        for ((cipherKey, cipherObject) in all) {
            try {
                val key = CryptoUtils.decrypt(cipherKey)
                val value = CryptoUtils.decrypt(cipherObject.toString())
                result[key!!] = value
            } catch (e: Exception) {
                //do nothing - a stored value is not okay.
            }

        }
        return result
    }

    /**
     * Unregisters a callback to be invoked when a change happens to a preference.
     */
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPrefs!!.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Retrieves a Boolean value from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValue   The value to return if the key is not found.
     * @return The Boolean value corresponding to a key, or defValue if the key is not found.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // All types are stored as encrypted strings, so a missing key returns defValue without
        // decrypting.
        val cipherText = sharedPrefs!!.getString(CryptoUtils.encrypt(key), null) ?: return defValue
        val value: String?
        try {
            value = CryptoUtils.decrypt(cipherText)
            // parseBoolean never throws. Any text other than "true", ignoring case, gives false,
            // and so does null.
            return java.lang.Boolean.parseBoolean(value)
        } catch (e: NumberFormatException) {
            // A parse failure is rethrown as ClassCastException, the exception SharedPreferences
            // getters use for a wrong stored type.
            throw ClassCastException(e.message)
        }

    }

    /**
     * Retrieves a Float value from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValue   The value to return if the key is not found.
     * @return The Float value corresponding to a key, or defValue if the key is not found.
     */
    override fun getFloat(key: String, defValue: Float): Float {
        val cipherText = sharedPrefs!!.getString(CryptoUtils.encrypt(key), null) ?: return defValue
        try {
            val value = CryptoUtils.decrypt(cipherText)
            // A null decryption throws NullPointerException, which this catch does not map.
            return java.lang.Float.parseFloat(value!!)
        } catch (e: NumberFormatException) {
            throw ClassCastException(e.message)
        }

    }

    /**
     * Retrieves an Int value from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValue   The value to return if the key is not found.
     * @return The Int value corresponding to a key, or defValue if the key is not found.
     */
    override fun getInt(key: String, defValue: Int): Int {
        val cipherText = sharedPrefs!!.getString(CryptoUtils.encrypt(key), null) ?: return defValue
        try {
            val value = CryptoUtils.decrypt(cipherText)
            // For example, "42" gives 42, while "4.2" or "3000000000" ends as ClassCastException.
            return Integer.parseInt(value!!)
        } catch (e: NumberFormatException) {
            throw ClassCastException(e.message)
        }

    }

    /**
     * Retrieves a Long value from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValue   The value to return if the key is not found.
     * @return The Long value corresponding to a key, or defValue if the key is not found.
     */
    override fun getLong(key: String, defValue: Long): Long {
        val cipherText = sharedPrefs!!.getString(CryptoUtils.encrypt(key), null) ?: return defValue
        try {
            val value = CryptoUtils.decrypt(cipherText)
            return java.lang.Long.parseLong(value!!)
        } catch (e: NumberFormatException) {
            throw ClassCastException(e.message)
        }

    }

    /**
     * Retrieves a String value from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValue   The value to return if the key is not found.
     * @return The String value corresponding to a key if the key is found and decryption
     * gives a value, otherwise defValue.
     */
    override fun getString(key: String?, defValue: String?): String? {
        val cipherText = sharedPrefs!!.getString(CryptoUtils.encrypt(key), null)
        return if (cipherText != null) {
            // Unlike the numeric getters, a null decryption falls back to defValue.
            CryptoUtils.decrypt(cipherText) ?: defValue
        } else defValue
    }

    /**
     * Retrieves a Set of String values from the preferences.
     *
     * @param key        The unencrypted key.
     * @param defValues  The values to return if the key is not found.
     * @return The Set of String values corresponding to a key, or defValues if the key is
     * not found.
     */
    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? {
        val cipherSet = sharedPrefs!!.getStringSet(CryptoUtils.encrypt(key), null) ?: return defValues
        val decryptedSet = HashSet<String>(cipherSet.size)
        for (cipherObject in cipherSet) {
            val value = CryptoUtils.decrypt(cipherObject)
            // A single value that decrypts to null fails the whole set with NullPointerException.
            decryptedSet.add(value!!)
        }
        return decryptedSet
    }

    companion object {
        /**
         * Both fields are static and shared by every instance. The first context picks the file,
         * and each new instance reassigns cryptoKey.
         */
        var sharedPrefs: SharedPreferences? = null
        var cryptoKey: ByteArray? = null
    }

    init {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        }
        try {
            // The AES key is stored under a device-derived id and created on first use
            val keyId = CryptoUtils.deriveDeviceKey(context)
            // The key is read and written under keyId without encryption, because no key exists
            // yet to encrypt it.
            var base64Key = sharedPrefs!!.getString(keyId, null)
            if (base64Key == null) {
                base64Key = CryptoUtils.generateAesKey()
                // commit writes synchronously, so the key is stored before any value is encrypted
                // with it. A key that was never stored would be replaced next time, leaving older
                // values unreadable.
                sharedPrefs!!.edit().putString(keyId, base64Key).commit()
            }
            cryptoKey = CryptoUtils.decodeBase64(base64Key)

        } catch (e: Exception) {
            // Any failure while loading or creating the key makes construction fail.
            throw IllegalStateException(e)
        }

    }

}
