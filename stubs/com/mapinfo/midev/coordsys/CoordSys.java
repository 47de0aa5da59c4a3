/*
 * Replacement for the maker's coordinate-system library (com.mapinfo.midev.coordsys), written from the
 * project's callers. A coordinate system is named like "epsg:4326"; the projection work is handed on to proj4j.
 */
package com.mapinfo.midev.coordsys;

import org.locationtech.proj4j.CoordinateReferenceSystem;

public class CoordSys {

    private final String name;
    private final CoordinateReferenceSystem crs;

    public CoordSys(String name, CoordinateReferenceSystem crs) {
        this.name = name;
        this.crs = crs;
    }

    /** The canonical lower-case name, e.g. "epsg:4326". */
    public String getName() {
        return name;
    }

    public CoordinateReferenceSystem getCrs() {
        return crs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoordSys && ((CoordSys) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
