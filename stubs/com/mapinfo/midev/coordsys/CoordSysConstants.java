/*
 * Replacement for the maker's coordinate-system constants (com.mapinfo.midev.coordsys), written from the
 * project's callers.
 */
package com.mapinfo.midev.coordsys;

import com.mapinfo.midev.coordsys.factory.CoordSysFactory;

public final class CoordSysConstants {

    /** Longitude/latitude on WGS84, "epsg:4326". */
    public static final CoordSys longLatWGS84 = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg:4326");

    private CoordSysConstants() {
    }
}
