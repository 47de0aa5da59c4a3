/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import java.io.Serializable;

/**
 * Two values kept together.
 */
public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;

    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
