/*
 * Implements the interactive geocoder factory by building an interactive geocoder from the
 * supplied geocoding configuration.
 */
package com.pb.geocode.interactive;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocoding.InteractiveGeocoderFactory;
import com.pb.geocoding.config.api.GeocodingConfiguration;

public class DefaultInteractiveFactory implements InteractiveGeocoderFactory {

	public InteractiveGeocodingAPI getInteractive(Preferences preferences, GeocodingConfiguration geocodingConfiguration) throws GeocodingException {
		// Each call constructs a new instance, so this factory never hands the same geocoder
		// object to two callers.
		return new InteractiveGeocoderImpl(geocodingConfiguration);
	}
	
}
