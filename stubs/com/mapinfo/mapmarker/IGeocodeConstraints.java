/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: the constraints
 * of a forward geocode.
 */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

public interface IGeocodeConstraints {

    void setDictionarySearchOrder(IDictionarySearchOrder order);

    void setCustomString(String key, String value);
}
