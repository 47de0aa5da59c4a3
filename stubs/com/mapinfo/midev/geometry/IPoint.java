/*
 * Replacement for the maker's geometry library (com.mapinfo.midev.geometry), written from the project's callers:
 * a point in a coordinate system.
 */
package com.mapinfo.midev.geometry;

import com.mapinfo.midev.coordsys.CoordSys;

public interface IPoint {

    DirectPosition getDirectPosition();

    SpatialInfo getSpatialInfo();

    CoordSys getCoordSys();

    /** The same point reprojected to the given coordinate system. */
    IPoint getCopy(CoordSys target);

    double getX();

    double getY();
}
