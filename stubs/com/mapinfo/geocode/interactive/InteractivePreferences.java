/* Replacement for the maker's geocoding API (com.mapinfo.geocode.interactive), written from the project's callers. */
package com.mapinfo.geocode.interactive;

import com.mapinfo.geocode.GeocoderPreferences;

/**
 * Preferences of interactive (auto-suggest) requests: the geocoder defaults, except that the number of returned
 * candidates is 0, which the interactive geocoder reads as its own default.
 */
public class InteractivePreferences extends GeocoderPreferences {

    private static final long serialVersionUID = 1L;

    public InteractivePreferences() {
        setMaxReturnedCandidates(0);
    }
}
