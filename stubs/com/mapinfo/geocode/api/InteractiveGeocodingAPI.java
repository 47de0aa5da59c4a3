/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.midev.geometry.IPoint;

/**
 * The interactive (auto-suggest) operations offered to a host.
 */
public interface InteractiveGeocodingAPI {

    Response suggest(Address address, Preferences preferences) throws GeocodingException;

    Response findNearest(IPoint point, Preferences preferences) throws GeocodingException;

    Response findNearest(double x, double y, Preferences preferences) throws GeocodingException;
}
