/*
 * Holds a single shared integer constant, UNSET, equal to 0.
 */
package com.brileren.internal

internal object Tags {

  const val UNSET = 0
}
