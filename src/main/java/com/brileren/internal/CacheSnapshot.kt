/*
 * Holds one input stream per value index. getInputStream returns the stored stream itself, and
 * close hands every stream, in index order, to closeQuietly.
 */
package com.brileren.internal

import java.io.Closeable
import java.io.InputStream

class CacheSnapshot internal constructor(key: String, private val ins: Array<InputStream>, lengths: LongArray) : Closeable {
    /**
     * The unbuffered stream of value [index].
     */
    fun getInputStream(index: Int): InputStream = ins[index]

    override fun close() {
        val streams = ins
        val count = streams.size
        var index = 0
        while (index < count) {
            val stream = streams[index]
            closeQuietly(stream)
            ++index
        }
    }

}
