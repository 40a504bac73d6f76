package com.brileren.internal;

public final class BoundFeature implements EventSource {
    public final AccountRequest owner;

    public BoundFeature(AccountRequest owner) {
        this.owner = owner;
    }
}
