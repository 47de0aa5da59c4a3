package com.pb.geocoding;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.config.api.GeocodingConfiguration;

/**
 * Factory through which a host obtains an interactive (suggest, find nearest) geocoder.
 */
public interface InteractiveGeocoderFactory {

    /**
     * @return an interactive geocoder ready for use, built from the given preferences and configuration
     */
    InteractiveGeocodingAPI getInteractive(Preferences preferences, GeocodingConfiguration geocodingConfiguration)
            throws GeocodingException;
}
