/*
 * Stand-in for the GeoStan USA geocoding engine (com.pb.geocoder.geostan), which can't be had here: makes
 * geocoders over the USA settings of the configuration.
 */
package com.pb.geocoder.geostan;

import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.config.api.GeocodingConfiguration;

public class GeocoderFactoryImpl implements GeocoderFactory {

    @Override
    public GeocodingAPI getGeocoder(Preferences preferences, GeocodingConfiguration config) {
        return new GeoStanGeocoder(config.getCountryProperties().get("USA"));
    }
}
