/*
 * Orders MatchRange objects by start alone, so ranges with the same start compare equal whatever
 * their ends. Any other argument type throws ClassCastException.
 */
package com.brileren.internal;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class MatchRangeStartComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(Integer.valueOf(((MatchRange) a).start), Integer.valueOf(((MatchRange) b).start));
    }
}
