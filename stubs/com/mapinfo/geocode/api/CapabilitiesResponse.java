/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.Pair;

import java.util.List;

/**
 * What the geocoding service offers.
 */
public interface CapabilitiesResponse {

    String getServiceName();

    String getServiceDesc();

    String getCoreVersion();

    List<String> getGeocodingEngines();

    List<Operation> getSupportedOperations();

    List<String> getSupportedCountries();

    List<CustomObject> getCustomObjects();

    List<Pair<String, String>> getGeocoderVersions();
}
