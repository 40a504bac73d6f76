/*
 * Encrypts and decrypts strings with AES through the BC provider, using the raw key bytes in
 * EncryptedPreferences.cryptoKey. Binary data is carried as Base64 with no padding and no line
 * wraps. encrypt turns UTF-8 bytes into cipher bytes and then Base64, and decrypt undoes both
 * steps through decodeBase64. deriveDeviceKey and generateAesKey return key material in the same
 * Base64 form.
 */
package com.brileren.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * String encryption with the AES key in EncryptedPreferences.cryptoKey via the BC provider; ciphertext
 * is stored as unpadded, unwrapped Base64.
 */
object CryptoUtils {

    @JvmStatic
    fun decrypt(input: String?): String? {
        // Null or empty input skips the cipher and comes back unchanged, so only a null result
        // signals failure.
        var result = input
        val sharedPrefs = EncryptedPreferences.sharedPrefs
        if (input != null && input.isNotEmpty()) {
            try {
                val aes = Cipher.getInstance("AES", "BC")
                // AES needs 16, 24 or 32 key bytes; any other length makes init throw, which the
                // catch turns into null.
                val key = SecretKeySpec(
                    EncryptedPreferences.cryptoKey,
                    "AES"
                )
                aes.init(Cipher.DECRYPT_MODE, key)
                val valToDecrypt = decodeBase64(input)
                val plainText = aes.doFinal(valToDecrypt)
                // On Android the default charset is UTF-8, the encoding encrypt uses.
                result = String(plainText, Charset.defaultCharset())
            } catch (e: Exception) {
                EncryptedPreferences.sharedPrefs
                // Bad Base64, a wrong key or corrupt ciphertext all end here and yield null.
                result = null
            }

        }
        return result
    }

    @JvmStatic
    fun encrypt(input: String?): String? {
        var result = input
        if (input != null && !input.isEmpty()) {
            try {
                val aes = Cipher.getInstance("AES", "BC")
                val key = SecretKeySpec(
                    EncryptedPreferences.cryptoKey,
                    "AES"
                )
                aes.init(Cipher.ENCRYPT_MODE, key)

                val valToEncrypt = input.toByteArray(Charset.forName("UTF-8"))
                val encode = aes.doFinal(valToEncrypt)
                // These flags give one line with no trailing '=', the form decodeBase64 reads
                // back.
                result = Base64.encodeToString(encode, Base64.NO_PADDING or Base64.NO_WRAP)
            } catch (e: Exception) {
                EncryptedPreferences.sharedPrefs
                result = null
            }

        }
        return result
    }



    @JvmStatic
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, InvalidKeySpecException::class)
    fun deriveDeviceKey(context: Context?): String? {
        val sharedPrefs = EncryptedPreferences.sharedPrefs
        var deviceKey: String? = null
        // The package name is the PBKDF2 password; a null context throws here before any other
        // work.
        val key = context!!.packageName.toCharArray()
        var SERIAL: String
        try {
            val c = Build::class.java
            // Build.SERIAL is read by reflection; if it is empty or can't be read, ANDROID_ID
            // becomes the salt.
            val f = c.getField("SERIAL")
            SERIAL = f.get(null as Any?) as String
            if (TextUtils.isEmpty(SERIAL)) {
                SERIAL = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
            }
        } catch (ex: Exception) {
            // A null ANDROID_ID throws here, outside any catch.
            SERIAL = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)!!
        }

        val salt = SERIAL.toByteArray(Charset.forName("UTF-8"))
        try {
            val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "BC")
            // 2000 iterations at 256 bits give 32 bytes, which encode to 43 Base64 characters.
            val k = f.generateSecret(
                PBEKeySpec(
                    key,
                    salt,
                    2000,
                    256
                )
            )
            val bytes = k.encoded
            deviceKey = Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (ex: NoSuchAlgorithmException) {
            //fall back to an older algorithm to derive the key
            val f = SecretKeyFactory.getInstance("PBEWithMD5AndDES", "BC")
            // Only NoSuchAlgorithmException reaches this path; other exceptions, and failures
            // here, propagate as declared.
            val k = f.generateSecret(
                PBEKeySpec(
                    key,
                    salt,
                    2000,
                    256
                )
            )
            val bytes = k.encoded
            deviceKey = Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP)
        }

        return deviceKey
    }


    @JvmStatic
    fun getPreferences(): SharedPreferences {
        // Throws NullPointerException if EncryptedPreferences.sharedPrefs is null.
        return EncryptedPreferences.sharedPrefs!!
    }

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun generateAesKey(): String {
        val sharedPrefs = EncryptedPreferences.sharedPrefs
        var aesKey = ""
        val rng = SecureRandom()
        val gen: KeyGenerator = KeyGenerator.getInstance("AES")
        try {
            // Sizes are tried from 256 down to 192, then 128 bits; only a failure at 128 escapes.
            gen.init(256, rng)
        } catch (se: Exception) {
            try {
                gen.init(192, rng)
            } catch (se2: Exception) {
                gen.init(128, rng)
            }
        }
        // Length follows the size chosen: 32 bytes give 43 characters, 24 give 32, and 16 give 22.
        aesKey = Base64.encodeToString(gen.generateKey().encoded, Base64.NO_PADDING or Base64.NO_WRAP)
        return aesKey
    }

    @JvmStatic
    fun decodeBase64(base64Encoded: String?): ByteArray {
        // Malformed input makes Base64.decode throw IllegalArgumentException, which decrypt turns
        // into null.
        return Base64.decode(base64Encoded, Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
