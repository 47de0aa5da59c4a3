/*
 * Builds geocoders the way a host application would, and makes test addresses. Both factory
 * methods take the first factory registered through ServiceLoader. Each call hands that factory a
 * configuration freshly built by ConfigurationBuilder, so each call yields a new instance from the
 * same sample settings.
 */
package com.pb.geocode;

import com.mapinfo.geocode.GeocodeAddress;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.InteractiveGeocoderFactory;
import com.pb.geocoding.config.ConfigurationBuilder;

import java.util.ServiceLoader;

/**
 * Joins the plug-in the way a host does: factories found by ServiceLoader, configuration built from the sample
 * folder (config.location is set by the build).
 */
final class SampleHost {

    private SampleHost() {
    }

    static GeocodingAPI geocoder(Preferences preferences) throws GeocodingException {
        // next() throws NoSuchElementException when no factory is registered on the class path.
        return ServiceLoader.load(GeocoderFactory.class).iterator().next()
                .getGeocoder(preferences, new ConfigurationBuilder().build());
    }

    static InteractiveGeocodingAPI interactive() throws GeocodingException {
        return ServiceLoader.load(InteractiveGeocoderFactory.class).iterator().next()
                .getInteractive(null, new ConfigurationBuilder().build());
    }

    /** An address from "field=value" pairs. */
    static Address address(String... fields) {
        GeocodeAddress address = new GeocodeAddress();
        for (String field : fields) {
            // The limit of 2 keeps any later '=' inside the value. Each field must contain '=', or
            // pair[1] is out of bounds.
            String[] pair = field.split("=", 2);
            switch (pair[0]) {
                case "mainAddressLine": address.setMainAddressLine(pair[1]); break;
                case "addressLastLine": address.setAddressLastLine(pair[1]); break;
                case "areaName1": address.setAreaName1(pair[1]); break;
                case "areaName3": address.setAreaName3(pair[1]); break;
                case "postCode1": address.setPostCode1(pair[1]); break;
                case "country": address.setCountry(pair[1]); break;
                // Names not listed above are stored as custom fields under that name.
                default: address.addCustomField(pair[0], pair[1]);
            }
        }
        return address;
    }
}
