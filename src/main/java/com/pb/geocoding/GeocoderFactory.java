package com.pb.geocoding;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.config.api.GeocodingConfiguration;

/**
 * Factory through which a host obtains a geocoder.
 */
public interface GeocoderFactory {

    /**
     * @return a geocoder ready for use, built from the given preferences and configuration
     */
    GeocodingAPI getGeocoder(Preferences preferences, GeocodingConfiguration config) throws GeocodingException;
}
