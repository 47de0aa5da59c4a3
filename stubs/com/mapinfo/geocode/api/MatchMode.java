/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

/**
 * A matching mode; implemented by the match mode enums.
 */
public interface MatchMode {

    String name();
}
