/*
 * OutputStream that discards every byte; the inherited array writes route here, so they are
 * discarded too.
 */
package com.brileren.internal;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int b) {
    }
}
