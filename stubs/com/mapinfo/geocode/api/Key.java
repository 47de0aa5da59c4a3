/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

/**
 * A key (identifier) to look up, with its country.
 */
public class Key {

    private final String value;

    private String country;

    public Key(String value, String country) {
        this.value = value;
        this.country = country;
    }

    public String getValue() {
        return value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
