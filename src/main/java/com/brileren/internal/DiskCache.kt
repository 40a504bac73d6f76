package com.brileren.internal

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A size-bounded cache of files in [directory], in the style of DiskLruCache: each key holds
 * [valueCount] values, written through a DiskCacheEditor and read through a CacheSnapshot. When
 * the total size passes maxSize the least recently used entries are deleted. On open, leftover
 * ".tmp" files are deleted and the clean files found are taken in, oldest first. Keys must be
 * valid file names.
 */
class DiskCache private constructor(val directory: File, private val maxSize: Long, private val valueCount: Int) {
    private val lruEntries = LinkedHashMap<String, DiskCacheEntry>(0, 0.75f, true)
    private var size: Long = 0

    /**
     * The snapshot of the value of [key], or null when there is none readable.
     */
    @Synchronized
    fun get(key: String): CacheSnapshot? {
        val entry = lruEntries[key] ?: return null
        if (!entry.isReadable()) {
            return null
        }
        val ins = arrayOfNulls<InputStream>(valueCount)
        try {
            for (i in 0 until valueCount) {
                ins[i] = FileInputStream(entry.getCleanFile(i))
            }
        } catch (e: FileNotFoundException) {
            // A file deleted behind the cache's back: the entry is lost
            for (stream in ins) {
                closeQuietly(stream)
            }
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return CacheSnapshot(key, ins as Array<InputStream>, entry.lengths.clone())
    }

    /**
     * An editor for [key], or null when another edit of it is in progress.
     */
    @Synchronized
    fun edit(key: String): DiskCacheEditor? {
        var entry = lruEntries[key]
        if (entry == null) {
            entry = DiskCacheEntry(directory, key, valueCount)
            lruEntries[key] = entry
        } else if (entry.currentEditor != null) {
            return null
        }
        val editor = DiskCacheEditor(this, entry)
        entry.currentEditor = editor
        return editor
    }

    /**
     * Deletes the value of [key]; false when there is none or it is being edited.
     */
    @Synchronized
    fun remove(key: String): Boolean {
        val entry = lruEntries[key]
        if (entry == null || entry.currentEditor != null) {
            return false
        }
        for (i in 0 until valueCount) {
            val file = entry.getCleanFile(i)
            if (file.exists() && !file.delete()) {
                throw IOException("failed to delete $file")
            }
            size -= entry.lengths[i]
            entry.lengths[i] = 0
        }
        lruEntries.remove(key)
        return true
    }

    /**
     * Ends [editor]'s edit: on success the written files replace the clean ones, otherwise they are
     * deleted. An entry that never had a value is dropped when its first edit fails.
     */
    @Synchronized
    @Throws(IOException::class)
    fun complete(editor: DiskCacheEditor, success: Boolean) {
        val entry = editor.entry
        check(entry.currentEditor == editor)

        // A first edit must write every value
        if (success && !entry.isReadable()) {
            for (i in 0 until valueCount) {
                if (!editor.written!![i]) {
                    editor.abort()
                    throw IllegalStateException("Newly created entry didn't create value for index $i")
                }
                if (!entry.getDirtyFile(i).exists()) {
                    editor.abort()
                    return
                }
            }
        }

        for (i in 0 until valueCount) {
            val dirty = entry.getDirtyFile(i)
            if (success) {
                if (dirty.exists()) {
                    val clean = entry.getCleanFile(i)
                    clean.delete()
                    dirty.renameTo(clean)
                    val oldLength = entry.lengths[i]
                    val newLength = clean.length()
                    entry.lengths[i] = newLength
                    size = size - oldLength + newLength
                }
            } else {
                dirty.delete()
            }
        }

        entry.currentEditor = null
        if (entry.isReadable() || success) {
            entry.readable = true
        } else {
            lruEntries.remove(entry.key)
        }
        trimToSize()
    }

    private fun trimToSize() {
        // Iteration order is least recently used first
        for (key in ArrayList(lruEntries.keys)) {
            if (size <= maxSize) {
                break
            }
            remove(key)
        }
    }

    companion object {
        /**
         * Opens the cache in [directory], creating the directory if needed.
         */
        @JvmStatic
        fun open(directory: File, maxSize: Long): DiskCache {
            directory.mkdirs()
            val cache = DiskCache(directory, maxSize, 1)
            val files = directory.listFiles() ?: arrayOf()
            files.sortBy { it.lastModified() }
            for (file in files) {
                val name = file.name
                if (name.endsWith(".tmp")) {
                    file.delete()
                } else if (name.endsWith(".0")) {
                    val entry = DiskCacheEntry(directory, name.substring(0, name.length - 2), 1)
                    entry.lengths[0] = file.length()
                    entry.readable = true
                    cache.lruEntries[entry.key] = entry
                    cache.size += entry.lengths[0]
                }
            }
            cache.trimToSize()
            return cache
        }

        @JvmStatic
        fun valueCount(cache: DiskCache): Int = cache.valueCount

        /**
         * Where an editor writes when its file can't be created: the bytes are dropped.
         */
        @JvmStatic
        fun nullOutputStream(): OutputStream = NullOutputStream()
    }
}

/**
 * Closes [closeable], ignoring a null one and any exception but a RuntimeException.
 */
internal fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }
}
