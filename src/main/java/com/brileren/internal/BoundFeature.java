package com.brileren.internal;

public final class BoundFeature implements EventSource {
    public final UsernameRegisterFragment owner;

    public BoundFeature(UsernameRegisterFragment owner) {

        this.owner = owner;
    }
}
