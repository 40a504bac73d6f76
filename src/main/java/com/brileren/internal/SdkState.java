/*
 * Static holder for one shared SessionManager reference, assigned elsewhere.
 */
package com.brileren.internal;

public abstract class SdkState {
    public static SessionManager instance;
}
