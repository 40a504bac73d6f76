/*
 * Checked exception that always carries the same fixed message.
 */
package com.brileren.internal;

public final class RegexpPatternNotSetException extends Exception {
    private static final long serialVersionUID = 1;

    public RegexpPatternNotSetException() {
        super("You can set Regexp Pattern first");
    }
}
