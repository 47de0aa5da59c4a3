/*
 * Replacement for the maker's geometry library (com.mapinfo.midev.geometry), written from the project's callers:
 * an x/y position.
 */
package com.mapinfo.midev.geometry;

import java.util.Objects;

public class DirectPosition {

    private final double x;
    private final double y;

    public DirectPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DirectPosition && ((DirectPosition) o).x == x && ((DirectPosition) o).y == y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return x + " " + y;
    }
}
