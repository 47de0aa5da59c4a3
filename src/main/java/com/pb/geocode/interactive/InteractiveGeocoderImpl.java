package com.pb.geocode.interactive;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.interactive.InteractivePreferences;
import com.mapinfo.midev.geometry.IPoint;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocoding.config.ConfigurationBuilder;
import com.pb.geocoding.config.api.GeocodingConfiguration;
import com.pb.geocoding.config.manager.ConfigurationManager;
import com.pb.geocoding.config.manager.DataManagerSettingsMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates and normalises input, then delegates to InteractiveGeocoderAdapter.
 */
public class InteractiveGeocoderImpl implements InteractiveGeocodingAPI {
	private static final Logger logger = LoggerFactory
			.getLogger(InteractiveGeocoderImpl.class);

	/**
	 * Adapter performing translations between Geocode API and AutoSuggest API
	 */
	InteractiveGeocoderAdapter adapter;
	/**
	 * Manager used to obtain configuration
	 */
	ConfigurationManager configurationManager;

	/**
	 * 
	 * By default, this constructor builds the default configuration
	 * used to configure the underlying geocoder. Alternatively, one may
	 * call the other constructor passing in any desired configuration.
	 * 
	 * @throws GeocodingException
	 */
	public InteractiveGeocoderImpl() throws GeocodingException {
		// Builds the default configuration with ConfigurationBuilder.
		this(new ConfigurationBuilder().build());
	}

	public InteractiveGeocoderImpl(GeocodingConfiguration config)
			throws GeocodingException {
		init(config);
	}

	/**
	 * Sets up the configuration manager and loads the interactive engine.
	 * 
	 * @throws GeocodingException
	 */
	private void init(GeocodingConfiguration config) throws GeocodingException {
		DataManagerSettingsMapper mapper = new DataManagerSettingsMapper();
		// The mapper must be initialised with the config before the configuration manager receives
		// it.
		mapper.init(config);
		Preferences preferences = new InteractivePreferences();
		// Built before the adapter; suggest relies on it to resolve ISO3 country codes.
		configurationManager = new ConfigurationManager(GeocodeUtils.resolveConfiguration(
				config), config, mapper, preferences);
		
		// initialize the interactive engine by loading the adapter
		adapter = new InteractiveGeocoderAdapter();
		//load configuration
		adapter.configure(config);
	}

	/**
	 * 
	 * @param address
	 *            Address to be suggested.
	 * @param preferences
	 *            Preferences for returned candidate.
	 * @return the response holding the suggested candidates
	 * @throws GeocodingException
	 */
	public Response suggest(Address address, Preferences preferences)
			throws GeocodingException {
		// Normally set, because a failing configure makes the constructor throw.
		if (adapter == null) { 
			// for interactive engine
			throw new GeocodingException("Data not available",
					ExceptionCode.INVALID_CONFIGURATION);
		}
		// Preferences are defaulted before the address is checked, so a null address is still
		// reported as invalid input.
		if (preferences == null) { 
			// for interactive engine
			preferences = new InteractivePreferences();
		}
		if (address == null)
			throw new GeocodingException("Invalid address object",
					ExceptionCode.INVALID_CLIENT_INPUT);

		// get the iso3 country from input
		address.setCountry(configurationManager.getISO3Country(address
				.getCountry()));
		// The caller's Address has already been changed to hold the ISO3 country when the adapter
		// is called.
		return adapter.suggest(address, preferences);
	}

	/**
	 * 
	 * @param point
	 *             Specify the origin point from which the nearest points are to be determined
	 * @param preferences
	 *            Preferences for returned candidate.
	 * @return the response holding the found candidates
	 * @throws GeocodingException
	 */
	public Response findNearest(IPoint point,
			Preferences preferences) throws GeocodingException {
		if (adapter == null) {
			throw new GeocodingException("Data not available",
					ExceptionCode.INVALID_CONFIGURATION);
		}
		if (preferences == null) {
			preferences = new InteractivePreferences();
		}
		if (point == null) {
			throw new GeocodingException("Invalid point object",
					ExceptionCode.INVALID_CLIENT_INPUT);
		}
		// This mutates the caller's preferences: any earlier point is replaced, and the bounding
		// box is no longer used as the origin.
		preferences.setPoint(point);
		return adapter.findNearest(preferences);
	}
	
	/**
	 * 
	 * @param x  longitude of the the origin point from which the nearest points are to be determined
	 * @param y  latitude of the origin , longitude and latitude has to be in the coordinate system specified by  preferences
	 * @param preferences Preferences for returned candidate.
	 * @return the response holding the found candidates
	 * @throws GeocodingException
	 */
	public Response findNearest(double x, double y, Preferences preferences) throws GeocodingException {
		// Must default here, because the coord sys name is read before delegating.
		if (preferences == null)
			preferences = new InteractivePreferences();

		// x and y are taken in the client coord sys named in preferences.
		IPoint point = GeocodeUtils.getPointFromXY(x, y, preferences.getClientCoordSysName());
		return findNearest(point, preferences);
	}

}
