package com.brileren.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.android.volley.toolbox.ImageLoader
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException

/**
 * Volley's image cache kept on disk: each bitmap is stored in [compressFormat] at quality 100 in
 * a DiskCache of 10 MB under the app's cache directory, keyed by the hash of its URL.
 */
class BitmapDiskCache(context: Context, private val compressFormat: Bitmap.CompressFormat) :
    ImageLoader.ImageCache {

    private val diskCache: DiskCache =
        DiskCache.open(File(context.cacheDir, "images"), 10L * 1024 * 1024)

    override fun getBitmap(url: String): Bitmap? {
        val snapshot = diskCache.get(keyOf(url)) ?: return null
        try {
            return BitmapFactory.decodeStream(snapshot.getInputStream(0))
        } finally {
            snapshot.close()
        }
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        val editor = diskCache.edit(keyOf(url)) ?: return
        try {
            val out = BufferedOutputStream(editor.newOutputStream())
            try {
                bitmap.compress(compressFormat, 100, out)
            } finally {
                out.close()
            }
            editor.commit()
        } catch (e: IOException) {
            try {
                editor.abort()
            } catch (ignored: IOException) {
            }
        }
    }

    private fun keyOf(url: String): String = Integer.toHexString(url.hashCode())
}
