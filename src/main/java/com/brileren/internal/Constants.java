/*
 * Holds a single int constant, 0, inlined wherever it is read.
 */
package com.brileren.internal;

public abstract class Constants {
    public static final int defaultValue = 0;
}
