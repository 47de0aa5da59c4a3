/*
 * Replacement for the maker's geometry library (com.mapinfo.midev.geometry), written from the project's callers:
 * the coordinate system a geometry is given in.
 */
package com.mapinfo.midev.geometry;

import com.mapinfo.midev.coordsys.CoordSys;

public class SpatialInfo {

    private final CoordSys coordSys;

    public SpatialInfo(CoordSys coordSys) {
        this.coordSys = coordSys;
    }

    public CoordSys getCoordSys() {
        return coordSys;
    }
}
