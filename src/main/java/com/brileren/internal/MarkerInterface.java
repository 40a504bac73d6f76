/*
 * Empty interface; implementing it adds a type but no methods.
 */
package com.brileren.internal;

public interface MarkerInterface {
}
