/*
 * Wraps a FileOutputStream so that write, flush and close failures are caught and recorded by
 * setting hasErrors on the owning DiskCacheEditor. The failure reaches the owner as a flag instead
 * of an exception.
 */
package com.brileren.internal

import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException

/**
 * Tracks errors on the write and close methods, setting a hasErrors flag on the owner where
 * appropriate.
 */
internal class ErrorTrackingOutputStream(
    private val owner: DiskCacheEditor, out: FileOutputStream) : FilterOutputStream(out) {

    @Throws(IOException::class)
    override fun write(oneByte: Int) {
        try {
            out.write(oneByte)
        } catch (e: IOException) {
            // The flag is only set to true here; nothing in this class resets it.
            owner.hasErrors = true
        }

    }

    @Throws(IOException::class)
    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        // FilterOutputStream's default array write loops through write(Int) one byte at a time;
        // this override passes the whole range to out in one call.
        try {
            out.write(buffer, offset, length)
        } catch (e: IOException) {
            owner.hasErrors = true
        }

    }

    @Throws(IOException::class)
    override fun close() {
        // Calls out.close() directly, skipping FilterOutputStream's own flush before close.
        try {
            out.close()
        } catch (e: IOException) {
            owner.hasErrors = true
        }

    }

    @Throws(IOException::class)
    override fun flush() {
        try {
            out.flush()
        } catch (e: IOException) {
            owner.hasErrors = true
        }

    }
}
