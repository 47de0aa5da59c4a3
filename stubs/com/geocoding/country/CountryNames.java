/* Replacement for the country resolver library (com.geocoding.country), written from the project's callers. */
package com.geocoding.country;

/**
 * The names of one country.
 */
public class CountryNames {

    private final String displayName;

    CountryNames(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
