/*
 * Declares an empty interface that asks nothing of implementers.
 */
package com.brileren.internal;

public interface PlayTimeCallback {
}
