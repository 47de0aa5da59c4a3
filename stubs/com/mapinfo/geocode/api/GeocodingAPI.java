/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.midev.geometry.IPoint;

import java.util.List;

/**
 * The geocoding operations offered to a host.
 */
public interface GeocodingAPI extends AutoCloseable {

    Response geocode(GeocodeType type, Address address, Preferences preferences) throws GeocodingException;

    List<Response> geocodeMultiple(GeocodeType type, List<Address> addresses, Preferences preferences)
            throws GeocodingException;

    Response reverseGeocode(IPoint point, String country, Preferences preferences) throws GeocodingException;

    Response reverseGeocode(double x, double y, String csys, String country, Preferences preferences)
            throws GeocodingException;

    List<Response> reverseGeocodeMultiple(List<Points> points, Preferences preferences) throws GeocodingException;

    Response keyLookup(KeyType type, Key key, Preferences preferences) throws GeocodingException;

    List<Response> keyLookupMultiple(KeyType type, List<Key> keys, Preferences preferences) throws GeocodingException;

    CapabilitiesResponse getCapabilities() throws GeocodingException;

    CapabilitiesResponse getCapabilities(String country) throws GeocodingException;

    CapabilitiesResponse getCapabilities(String country, String operation) throws GeocodingException;

    List<Dictionary> getConfiguredDictionaries() throws GeocodingException;

    List<Dictionary> getConfiguredDictionaries(String country) throws GeocodingException;

    @Override
    void close() throws Exception;
}
