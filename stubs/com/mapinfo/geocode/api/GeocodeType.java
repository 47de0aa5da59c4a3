/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

public enum GeocodeType {
    ADDRESS,
    POSTAL,
    GEOGRAPHIC
}
