/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.Map;

/**
 * An object that can give its values as a map.
 */
public interface GeoSerialize {

    Map<String, Object> convertToMap();
}
