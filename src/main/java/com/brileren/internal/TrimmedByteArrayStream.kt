/*
 * A ByteArrayOutputStream whose toString decodes the bytes written so far as UTF-8, after removing
 * one trailing carriage return.
 */
package com.brileren.internal

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException

import kotlin.text.Charsets

internal class TrimmedByteArrayStream(size: Int) : ByteArrayOutputStream(size) {
  
  override fun toString(): String {
    // Drop a trailing carriage return
    val length = if (count > 0 && buf[count - 1].toInt() == '\r'.code) count - 1 else count
    try {
      return String(buf, 0, length, Charsets.UTF_8)
    } catch (e: UnsupportedEncodingException) {
      throw AssertionError(e)
    }
  }
}
