/*
 * Replacement for the maker's unit library (com.mapinfo.midev.unit), written from the project's callers.
 */
package com.mapinfo.midev.unit;

public enum LinearUnit {
    METER(1.0), KILOMETER(1000.0), FOOT(0.3048), MILE(1609.344);

    private final double meters;

    LinearUnit(double meters) {
        this.meters = meters;
    }

    /** How many metres one of this unit is. */
    public double getMeters() {
        return meters;
    }
}
