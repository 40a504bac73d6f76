package com.brileren.internal;

public abstract class FlagProvider {
    public abstract boolean isActive();
}
