package com.pb.geocode;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.config.api.GeocodingConfiguration;

public class DefaultGeocoderFactory implements GeocoderFactory
{
    /**
     * Factory method to return an instance of the geocoder.
     *
     * @return an instance of the geocoder
     */
    public GeocodingAPI getGeocoder(Preferences preferences, GeocodingConfiguration config)
            throws GeocodingException{
        return new GeocoderImpl(config, preferences);
    }
}
