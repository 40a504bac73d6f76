/*
 * Base for checks whose validate() returns a boolean result.
 */
package com.brileren.internal;

public abstract class FieldValidator {
    public abstract boolean validate();
}
