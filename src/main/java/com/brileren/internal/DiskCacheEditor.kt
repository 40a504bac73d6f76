/*
 * Writes value 0 of a DiskCache entry to its dirty file and hands the outcome back to the cache.
 * newOutputStream requires this editor to be the entry's currentEditor, and it wraps the file in
 * an ErrorTrackingOutputStream tied to this editor. commit completes successfully unless hasErrors
 * is set, in which case it completes as failed and removes the entry. abort always completes as
 * failed.
 */
package com.brileren.internal

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class DiskCacheEditor internal constructor(private val cache: DiskCache, val entry: DiskCacheEntry) {
    val written: BooleanArray?
    var hasErrors: Boolean = false

    init {
        // Entries that are not yet readable get one written flag per cache value, and readable
        // entries get null.
        this.written = if (entry.isReadable()) null else BooleanArray(DiskCache.valueCount(this.cache))
    }

    fun newOutputStream(): OutputStream {
        require(0 >= 0 && 0 < DiskCache.valueCount(cache)) {
            ("Expected index " + 0 + " to "
                    + "be greater than 0 and less than the maximum value count "
                    + "of " + DiskCache.valueCount(this.cache))
        }
        synchronized(this.cache) {
            check(entry.currentEditor == this)
            if (!entry.isReadable()) {
                written!![0] = true
            }

            val dirtyFile = entry.getDirtyFile(0)

            var outputStream: FileOutputStream
            try {
                outputStream = FileOutputStream(dirtyFile)
            } catch (ignored: FileNotFoundException) {
                // If the dirty file cannot be opened, the cache directory is recreated and one
                // more attempt is made. A second failure returns DiskCache.nullOutputStream.
                cache.directory.mkdirs()
                try {
                    outputStream = FileOutputStream(dirtyFile)
                } catch (ignored2: FileNotFoundException) {
                    return DiskCache.nullOutputStream()
                }
            }

            return ErrorTrackingOutputStream(this, outputStream)
        }
    }

    /**
     * Publishes the written value. A write error drops the entry instead.
     */
    @Throws(IOException::class)
    fun commit() {
        if (hasErrors) {
            cache.complete(this, false)
            cache.remove(entry.key)
        } else {
            cache.complete(this, true)
        }
    }

    @Throws(IOException::class)
    fun abort() {
        cache.complete(this, false)
    }
}
