/*
 * Pairs a billing response code with a readable message, built once in the constructor from the
 * caller's text and IabHelper.getResponseDesc.
 */
package com.brileren.internal

import com.valraren.gamesdk.billingv3.IabHelper

class IabResult {
  val responseCode: Int
  private val message: String

  constructor(response: Int, message: String?) {
    responseCode = response
    this.message = Companion.buildMessage(response, message)
  }

  fun getMessage(): String {
    return message
  }

  override fun toString(): String {
    return "IabResult: $message"
  }

  companion object {

    /**
     * A message with content is kept untrimmed and followed by the response description, so "Ok "
     * gives "Ok  (response: " plus the description. A null or all-blank message yields the
     * description alone.
     */
    private fun buildMessage(responseCode: Int, message: String?): String {
      if (message != null) {
        // Trim whitespace and control characters to see whether the message has any content
        var start = 0
        var end = message.length - 1
        var startFound = false

        // The loop first moves start past characters at or below a space, then moves end back. For
        // "  ", start moves past end and the range is empty.
        while (start <= end) {
          val c = if (!startFound) start else end
          val done = message[c] <= ' '

          if (!startFound) {
            if (!done) {
              startFound = true
            } else {
              ++start
            }
          } else {
            if (!done) {
              break
            }
            end--
          }
        }

        val isBlank = message.subSequence(start, end + 1).toString().length == 0
        if (!isBlank) {
          return "$message (response: ${IabHelper.getResponseDesc(responseCode)})"
        }
      }

      return IabHelper.getResponseDesc(responseCode)
    }
  }
}
