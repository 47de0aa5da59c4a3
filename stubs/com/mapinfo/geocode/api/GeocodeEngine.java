/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.io.Serializable;
import java.util.List;

/**
 * A geocoding engine and the countries it serves.
 */
public interface GeocodeEngine extends Serializable {

    String getName();

    String getVersion();

    String getPrimaryCountry();

    List<String> getSupportedCountries();
}
