/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: the position
 * to reverse geocode, its coordinate system and the search distance.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;

public class ReverseGeocodeLocation {

    private final DirectPosition position;
    private CoordSys coordSys = CoordSysConstants.longLatWGS84;
    private Length distance = new Length(0, LinearUnit.METER);

    public ReverseGeocodeLocation(DirectPosition position) {
        this.position = position;
    }

    public DirectPosition getDirectPosition() {
        return position;
    }

    public CoordSys getCoordSys() {
        return coordSys;
    }

    public void setCoordSys(CoordSys coordSys) {
        this.coordSys = coordSys;
    }

    public Length getDistanceAsLength() {
        return distance;
    }

    public void setDistance(Length distance) {
        this.distance = distance;
    }
}
