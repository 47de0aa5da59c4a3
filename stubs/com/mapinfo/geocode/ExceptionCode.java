/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

public enum ExceptionCode {
    COUNTRY_NOT_SUPPORTED,
    INTERNAL_ERROR,
    INVALID_CLIENT_INPUT,
    INVALID_CONFIGURATION,
    MAPMARKER_EXCEPTION,
    MAPMARKER_FATAL_EXCEPTION,
    REQUIRED_PARAMETER_MISSING
}
