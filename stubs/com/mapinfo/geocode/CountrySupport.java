/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.DataType;

import java.util.HashSet;
import java.util.Set;

/**
 * The countries a dictionary covers and the kinds of data it holds for them.
 */
public class CountrySupport {

    private Set<String> supportedCountries = new HashSet<>();

    private Set<DataType> supportedDataTypes = new HashSet<>();

    public CountrySupport() {
    }

    public void setSupportedCountries(Set<String> supportedCountries) {
        this.supportedCountries = supportedCountries;
    }

    public Set<DataType> getSupportedDataTypes() {
        return supportedDataTypes;
    }

    public void setSupportedDataTypes(Set<DataType> supportedDataTypes) {
        this.supportedDataTypes = supportedDataTypes;
    }

    @Override
    public String toString() {
        return "CountrySupport[countries=" + supportedCountries + ", dataTypes=" + supportedDataTypes + "]";
    }
}
