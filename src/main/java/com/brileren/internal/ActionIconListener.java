/*
 * Marker interface with no methods, so implementing it requires no code.
 */
package com.brileren.internal;

public interface ActionIconListener {
}
