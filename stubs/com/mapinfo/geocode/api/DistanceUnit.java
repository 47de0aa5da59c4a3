/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.midev.unit.LinearUnit;

/**
 * Units of distances in preferences, with their short value ("ft", "m", "mi", "km").
 */
public enum DistanceUnit {
    FEET("ft", LinearUnit.FOOT),
    METERS("m", LinearUnit.METER),
    MILES("mi", LinearUnit.MILE),
    KILOMETERS("km", LinearUnit.KILOMETER);

    private final String value;

    private final LinearUnit linearUnit;

    DistanceUnit(String value, LinearUnit linearUnit) {
        this.value = value;
        this.linearUnit = linearUnit;
    }

    public String value() {
        return value;
    }

    public LinearUnit getLinearUnit() {
        return linearUnit;
    }

    /**
     * The unit whose short value or name is the given text, in any case.
     *
     * @throws IllegalArgumentException when no unit has that value or name
     */
    public static DistanceUnit fromValue(String value) {
        DistanceUnit unit = find(value);
        if (unit == null) {
            throw new IllegalArgumentException("Unknown distance unit: " + value);
        }
        return unit;
    }

    /**
     * Like {@link #fromValue(String)}, but METERS for an unknown or null value.
     */
    public static DistanceUnit fromValueWithDefault(String value) {
        DistanceUnit unit = find(value);
        return unit == null ? METERS : unit;
    }

    private static DistanceUnit find(String value) {
        for (DistanceUnit unit : values()) {
            if (unit.value.equalsIgnoreCase(value) || unit.name().equalsIgnoreCase(value)) {
                return unit;
            }
        }
        return null;
    }
}
