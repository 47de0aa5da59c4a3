/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: forward
 * geocoding and dictionary information.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

public interface MapMarkerJavaAPI {

    /**
     * @param type 0 address, 1 postal, 4 geographic, 206 GNAF PID look-up
     */
    ClientGeocodeResponse geocode(int type, Address address, IGeocodeConstraints constraints)
            throws MapMarkerException, MapMarkerFatalException;

    IDictionarySearchOrder getDictionaryInformation(String country, IGeocodeConstraints constraints)
            throws MapMarkerException, MapMarkerFatalException;
}
