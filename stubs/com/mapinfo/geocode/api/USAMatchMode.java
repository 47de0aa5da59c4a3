/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

/**
 * Match modes of the USA geocoder; it also knows the standard mode names.
 */
public enum USAMatchMode implements MatchMode {
    CASS,
    INTERACTIVE,
    STANDARD,
    RELAXED,
    EXACT,
    CUSTOM
}
