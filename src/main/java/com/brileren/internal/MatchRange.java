/*
 * Immutable pair of start and end ints with value-based equality, hashing and string form. No
 * check orders start before end.
 */
package com.brileren.internal;

public final class MatchRange {
    public final int start;
    public final int end;

    public MatchRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(start);
        // Integer.hashCode returns the value itself, so (2, 5) hashes to 2*31+5 = 67.
        return (result * 31) + Integer.hashCode(end);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatchRange)) {
            return false;
        }
        MatchRange that = (MatchRange) other;
        if (this.start != that.start) {
            return false;
        }
        // Two ranges are equal only when both start and end match.
        return this.end == that.end;
    }

    @Override
    public final String toString() {
        return "MatchRange(start=" + this.start + ", end=" + this.end + ")";
    }
}
