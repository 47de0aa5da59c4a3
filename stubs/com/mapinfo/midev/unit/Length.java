/*
 * Replacement for the maker's unit library (com.mapinfo.midev.unit), written from the project's callers:
 * a length with its unit, converted through metres.
 */
package com.mapinfo.midev.unit;

public class Length {

    private final double value;
    private final LinearUnit unit;

    public Length(double value, LinearUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public double getValue(LinearUnit target) {
        return value * unit.getMeters() / target.getMeters();
    }

    public LinearUnit getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
