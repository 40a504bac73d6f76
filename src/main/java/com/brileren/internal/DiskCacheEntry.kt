package com.brileren.internal

import java.io.File

/**
 * One key of a DiskCache. Value i lives in the clean file "key.i"; an edit writes "key.i.tmp" and
 * DiskCache.complete renames it.
 */
class DiskCacheEntry internal constructor(private val directory: File, val key: String, valueCount: Int) {
    /** Lengths in bytes of the clean files. */
    val lengths: LongArray = LongArray(valueCount)

    /** True once a value has been published for this key. */
    internal var readable: Boolean = false

    /** The editor in progress, or null when the entry is not being edited. */
    var currentEditor: DiskCacheEditor? = null

    fun isReadable(): Boolean = readable

    fun getCleanFile(i: Int): File = File(directory, "$key.$i")

    fun getDirtyFile(i: Int): File = File(directory, "$key.$i.tmp")
}
