package com.brileren.internal;

import java.util.HashMap;

public final class StateMap {
    public boolean loaded;
    public final HashMap cache = new HashMap();
}
