package com.valraren.gamesdk.utils

import android.content.Context

/**
 * Kotlin object để load native library và expose các hàm JNI
 *
 * Lưu ý về @JvmStatic:
 * - Annotation `@JvmStatic` cho phép gọi các phương thức như static method từ Java
 * - Khi gọi từ Java, có thể dùng `NativeKeys.getKolToken(context)` thay vì
 *   `NativeKeys.INSTANCE.getKolToken(context)`
 * - Trong Kotlin, vẫn gọi `NativeKeys.getKolToken(context)` như bình thường
 */
object NativeKeys {
    private const val TAG = "NativeKeys"

    /**
     * Runs on first access to the object. If loading fails, every external call below throws
     * UnsatisfiedLinkError.
     */
    init {
        try {
            // Load shared library từ APK
            System.loadLibrary("splay_native_keys")
        } catch (e: UnsatisfiedLinkError) {
            // Không load được thư viện thì bỏ qua, các hàm JNI sẽ không dùng được
        }
    }

    /**
     * All getters take a Context and return String from native code.
     */
    @JvmStatic
    external fun getKolToken(context: Context): String

    @JvmStatic
    external fun getPrivateKey(context: Context): String

    @JvmStatic
    external fun getP12Alias(context: Context): String

    @JvmStatic
    external fun getP12Password(context: Context): String

    @JvmStatic
    external fun getPbkdf2Pass(context: Context): String
}
