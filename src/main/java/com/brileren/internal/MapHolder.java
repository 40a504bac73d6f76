package com.brileren.internal;

import java.util.HashMap;

public final class MapHolder {
    public final HashMap map;

    public MapHolder() {
        new HashMap();
        map = new HashMap();
    }
}
