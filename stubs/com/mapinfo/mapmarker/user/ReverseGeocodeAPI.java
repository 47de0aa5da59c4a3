/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: reverse
 * geocoding.
 */
package com.mapinfo.mapmarker.user;

public interface ReverseGeocodeAPI {

    ReverseGeocodeResponse reverseGeocode(String country, ReverseGeocodeLocation location,
            ReverseGeocodeConstraints constraints) throws MapMarkerException, MapMarkerFatalException;
}
