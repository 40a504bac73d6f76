/*
 * Pairs a mutable loaded flag with a raw, untyped HashMap cache.
 */
package com.brileren.internal;

import java.util.HashMap;

public final class TrieNode {
    public boolean loaded;
    public final HashMap cache = new HashMap();
}
