/*
 * Replacement for the maker's coordinate-system utilities (com.mapinfo.midev.coordsys.util), written from the
 * project's callers.
 */
package com.mapinfo.midev.coordsys.util;

import com.mapinfo.midev.coordsys.CoordSys;

public final class CoordSysUtilities {

    private CoordSysUtilities() {
    }

    /** The SRS name of the coordinate system, e.g. "epsg:4326". */
    public static String getSRSName(CoordSys coordSys) {
        return coordSys.getName();
    }
}
