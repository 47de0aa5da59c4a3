/*
 * Translates the geocoder API's addresses, preferences, keys and points into MapMarker request
 * objects. A forward geocode uses convertToMapMarkerAddress, convertToMapMarkerConstraints and
 * convertToMapMarkerGeocodeType, while a reverse geocode uses
 * convertToMapMarkerReverseGeocodeConstraints and convertToMapMarkerLocation. Every method is
 * static and the class holds only constant strings, so calls share no state and need no order.
 * When preferences are null, both constraint builders create defaults and apply country overrides
 * through OverridablePreferences.
 */
package com.pb.geocode.adapter;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.DefaultMatchMode;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.MatchMode;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.StandardMatchMode;
import com.mapinfo.mapmarker.DictionaryUsagePreference;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.AddressImpl;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.midev.coordsys.factory.CoordSysFactory;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.geocode.GeocoderImpl;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.OverridablePreferences;
import com.pb.geocoding.config.manager.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GeocodeAdapter to MapMarker!
 */
public class MapMarkerAdapter {
 
	/**
	 * Custom-preference keys that convertToMapMarkerConstraints matches without regard to case;
	 * the offset and offset-unit keys are read only while USE_CENTERLINE_OFFSET is being handled.
	 */
	public static final String USE_CENTERLINE_OFFSET = "USE_CENTERLINE_OFFSET";
	public static final String CENTERLINE_OFFSET = "CENTERLINE_OFFSET";
	public static final String CENTERLINE_OFFSET_UNIT = "CENTERLINE_OFFSET_UNIT";
	public static final String USE_ADDRESS_POINT_INTERPOLATION = "USE_ADDRESS_POINT_INTERPOLATION";
	public static final String PREFER_POBOX_OVER_STREET = "PREFER_POBOX_OVER_STREET";
	/**
	 * Coordinate system given to reverse-geocode points that carry no spatial info.
	 */
	private  static final String DEFAULT_COORDSYS = "EPSG:4326";

	/**
	 * Private so the class is used only through its static converters.
	 */
	private MapMarkerAdapter(){}
	
	/**
	 * Build a MapMarker address from a GeocodeTask address.
	 * @param geocoderAddress Address from GeocodeTask
	 * @return Null if <code>geocoderAddress</code> is null
	 * Otherwise, the filled Address for use with MapMarker
	 */
	public static Address convertToMapMarkerAddress(
		com.mapinfo.geocode.api.Address geocoderAddress) 
	{
		if(geocoderAddress==null){
			return null;
		}
		
		AddressImpl address = new AddressImpl();
		String tmp = geocoderAddress.getMainAddressLine(); 
		// An empty main address line falls back to the street name, so callers that fill only
		// street parts still get a main address.
		if (tmp == null || tmp.isEmpty()){
			tmp = geocoderAddress.getStreetName();
		}
		address.setMainAddress(tmp);
		address.setPostAddress(geocoderAddress.getAddressLastLine());
		address.setAreaName1(geocoderAddress.getAreaName1());
		address.setAreaName2(geocoderAddress.getAreaName2());
		address.setAreaName3(geocoderAddress.getAreaName3());
		address.setAreaName4(geocoderAddress.getAreaName4());
		address.setPlaceName(geocoderAddress.getPlaceName());
		address.setPostCode1(geocoderAddress.getPostCode1());
		address.setPostCode2(geocoderAddress.getPostCode2());
		address.setPostCode1(geocoderAddress.getPostCode1());
		tmp = geocoderAddress.getAddressNumber();
		// Number and unit parts are copied only when non-empty, so AddressImpl keeps its own
		// values for null or empty input.
		if (tmp != null && !tmp.isEmpty()) {
			address.setAddressNumber(geocoderAddress.getAddressNumber());
		}
		tmp =geocoderAddress.getUnitType();
		if (tmp != null && !tmp.isEmpty()) {
			address.setUnitType(geocoderAddress.getUnitType());
		}
		tmp =geocoderAddress.getUnitValue();
		if (tmp != null && !tmp.isEmpty()) {
			address.setUnitValue(geocoderAddress.getUnitValue());
		}
		address.setCountry(geocoderAddress.getCountry());
		Map<String, String> custom = geocoderAddress.getCustomFields();
		// ADDRESS_LINE2 goes to generic field 1 instead of the additional fields; every other
		// custom entry is put, under its own key, into the map castHashMap returns for the
		// address's additional fields.
		if (custom != null && !custom.isEmpty()) {
			Map<String, String> newMap = GeocodeUtils.castHashMap(address.getAdditionalFields(), String.class, String.class);
			for(Map.Entry<String,String> entry : custom.entrySet())
			{
				if( "ADDRESS_LINE2".equals(entry.getKey()))
					address.setGenericField1( entry.getValue()); 
				else
					newMap.put(entry.getKey(), entry.getValue());
			}
		}
		return address;
	}
	/**
	 * Build a MapMarker geocodeContstraints from a GeocodeTask preferences.
	 * @param preferences Preferences from GeocodeTask, may be null
	 * @param address may be null
	 * @param manager Configuration manager used to look up custom matching
	 * @return The filled GeocodeConstraints; defaults are used if
	 * <code>preferences</code> is null
	 * @throws GeocodingException 
	 */
	public static IGeocodeConstraints convertToMapMarkerConstraints(
		Preferences preferences, com.mapinfo.geocode.api.Address address, ConfigurationManager manager)
			throws GeocodingException 
	{
		/*
		 * If we aren't given preferences (such as via batch),
		 * create a default set of preferences, filling in values
		 * from the international scope (provided we have an
		 * address from which to get the country code).
		 */
		if (preferences == null) {
			// Country overrides apply only when both an address and its country are present;
			// otherwise the plain GeocoderPreferences values are used.
			preferences = new GeocoderPreferences();
			if (address != null) {
				String country = address.getCountry();
				if (country != null) {
					OverridablePreferences overridablePreferences = new OverridablePreferences(preferences);
					preferences = overridablePreferences.buildPreferenceOverridesForCountry(country);
				}
			}
		}
		
		GeocodeConstraints constraints = new GeocodeConstraints();
		
		constraints.setMaxCandidates(preferences.getMaxReturnedCandidates());
		constraints.setMaxRanges(preferences.getMaxReturnedRanges());
		constraints.setMaxRangeUnits(preferences.getMaxReturnedRangeUnits());
		constraints.setMaxRangeUnits(1);
		constraints.setClientLocale(preferences.getClientLocale());
		constraints.setStreetOffset(preferences.getStreetOffset());
		constraints.setCornerOffset(preferences.getCornerOffset());
		FieldsMatching customFieldsMatching = null;
		// Configured custom matching is looked up only when the caller left the match mode
		// UNSPECIFIED and an address gives the country.
		if (preferences.getMatchMode() == DefaultMatchMode.UNSPECIFIED && address != null) {
		  customFieldsMatching = manager.getGeocodeConfiguration().getCustomMatching(address.getCountry());
		}
		// A configured custom matching turns MapMarker's own match mode off and uses the
		// configuration's must-match fields in place of those from the preferences.
		if (customFieldsMatching != null) {
		  constraints.setMatchMode(GeocodeConstraints.MATCH_MODE_NONE);
		  convertMustMatchFields(constraints, customFieldsMatching);
		} else {
		  constraints.setMatchMode(convertToMapMarkerMatchMode(preferences.getMatchMode()));
		  convertMustMatchFields(constraints, preferences.getMustMatchFields());
		}
		constraints.setCornerOffsetUnits(convertToMapMarkerUnits(preferences.getCornerOffsetUnits()));
		constraints.setStreetOffsetUnits(convertToMapMarkerUnits(preferences.getStreetOffsetUnits()));
		constraints.setFallbackToPostal(preferences.isFallbackToPostal());
		constraints.setFallbackToGeographic(preferences.isFallbackToGeographic());
		constraints.setReturnCloseCandidatesOnly(true);
		try {
			// Any failure setting the client coordinate system is rethrown as INVALID_CLIENT_INPUT
			// with the same message.
			constraints.setClientCoordinateSystem(preferences.getClientCoordSysName());
		} catch (Exception e) {
			throw new GeocodingException(e.getMessage(), ExceptionCode.INVALID_CLIENT_INPUT);
		}
		constraints.setReturnParsedInputAddress(true);
		
		Map<String,String> customPreferences = preferences.getCustomPreferences();

		/*
		 * Take custom info, and put it on the constraints.
		 */
		if (customPreferences != null) {
			// Keys that match none of the named branches, including CENTERLINE_OFFSET,
			// CENTERLINE_OFFSET_UNIT and RETURN_GEOHASH themselves, fall to the final else and are
			// passed on unchanged as custom strings.
			for (Map.Entry<String,String> entry : customPreferences.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (USE_ADDRESS_POINT_INTERPOLATION.equalsIgnoreCase(key)) {
					constraints.setUseAddressPointInterpolation(MapMarkerAdapter.getBool(value));
				} else if (MapMarkerAdapter.PREFER_POBOX_OVER_STREET.equalsIgnoreCase(key)) {
					constraints.setCustomString("PreferPOBoxOverStreet", value);
				}
				else if (MapMarkerAdapter.USE_CENTERLINE_OFFSET.equalsIgnoreCase(key)) {
					constraints.setUseCenterlineOffset(MapMarkerAdapter.getBool(value));
					// The offset is read only when the flag parses as true; a missing or
					// unparsable CENTERLINE_OFFSET gives 0.0. These lookups use the exact constant
					// keys, not the case-insensitive match used for the flag.
					if (constraints.getUseCenterlineOffset()) {
						constraints.setCenterlineOffset(MapMarkerAdapter.getDouble(customPreferences.get(MapMarkerAdapter.CENTERLINE_OFFSET)));
						// Meters are the default; only feet, foot or ft (any case) switch to feet,
						// and any other unit text leaves meters.
						constraints.setCenterlineOffsetUnit("m");
						String unit = customPreferences.get(MapMarkerAdapter.CENTERLINE_OFFSET_UNIT);
						if (unit != null) {
							if ("feet".equalsIgnoreCase(unit) || "foot".equalsIgnoreCase(unit) || "ft".equalsIgnoreCase(unit)) {
								constraints.setCenterlineOffsetUnit("ft");
							}
						}
					}
				} else if("KEY_CUSTOM_DICTIONARY_USAGE".equalsIgnoreCase(key)) {
					// An unrecognised value, or a null one, selects AD_AND_UD, so the key is never
					// silently ignored.
					if("PREFER_CUSTOM_DICTIONARIES".equalsIgnoreCase(value)) {
						constraints.setDictionaryUsage(DictionaryUsagePreference.PREFER_UD);
					}
					else if("PREFER_STANDARD_DICTIONARIES".equalsIgnoreCase(value)) {
						constraints.setDictionaryUsage(DictionaryUsagePreference.PREFER_AD);
					}
					else if("USE_CUSTOM_DICTIONARIES_ONLY".equalsIgnoreCase(value)) {
						constraints.setDictionaryUsage(DictionaryUsagePreference.UD_ONLY);
					}
					else if("USE_STANDARD_DICTIONARIES_ONLY".equalsIgnoreCase(value)) {
						constraints.setDictionaryUsage(DictionaryUsagePreference.AD_ONLY);
					}
					else constraints.setDictionaryUsage(DictionaryUsagePreference.AD_AND_UD);
				}
				else {
					constraints.setCustomString(key, value);
				}
			}
		}
		// Runs after the loop, so a true result sets RETURN_GEOHASH to "true" after the loop has
		// stored any custom value under that key.
		if(geoHashToBeReturned(preferences))
			constraints.setCustomString("RETURN_GEOHASH", "true");

		
		return constraints;
	}

	/**
	 * A non-empty RETURN_GEOHASH custom preference decides alone: "true" in any case gives true
	 * and any other text gives false. Only when it is absent or empty does the general GEOHASH
	 * return-field check decide.
	 */
	private static boolean geoHashToBeReturned( Preferences preferences )
	{
		if( preferences != null && preferences.getCustomPreferences() != null )
		{
			String value = preferences.getCustomPreferences().get("RETURN_GEOHASH");
			if( StringUtils.isNotEmpty(value))
				return (value.equalsIgnoreCase( "true" ) );
		}
		return com.mapinfo.geocode.util.GeocodeUtils.shouldReturnField(("GEOHASH"), preferences);
	}
	
	/**
	 * A null value gives false, and Boolean.valueOf maps any text other than "true" (any case) to
	 * false.
	 */
	private static boolean getBool(String value) {
		if (value == null)
			return false;

		try {
			return Boolean.valueOf(value).booleanValue();
		}
		catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * A null or unparsable value gives 0.0 instead of throwing, so a bad offset string does not
	 * stop constraint building.
	 */
	private static double getDouble(String value) {
		if (value == null)
			return 0.0;

		try {
			return Double.valueOf(value).doubleValue();
		}
		catch (NumberFormatException ex) {
			return 0.0;
		}
	}
	
	/**
	 * Converts from the GeocodeTask unit to the MapMarker unit. 
	 * @param sgiUnit GeocodeTask DistanceUnit
	 * @return MapMarker unit String
	 */
	public static String convertToMapMarkerUnits(DistanceUnit sgiUnit) {
		// A null unit throws NullPointerException from the switch; a value outside the four cases
		// returns an empty string.
		String mapmarkerUnit = "";
		switch (sgiUnit) {
		case FEET:
			mapmarkerUnit = "ft";
			break;
		case METERS:
			mapmarkerUnit = "m";
			break;
		case MILES:
			mapmarkerUnit = "mi";
			break;
		case KILOMETERS:
			mapmarkerUnit = "km";
		}
		return mapmarkerUnit;
	}

	/**
	 * Builds a MapMarker {@link Length} from the provided parameters
	 * @param value Value to place in length
	 * @param unit Unit of the provided length
	 * @return MapMarker{@link Length}
	 */
	private static Length buildLength(double value, DistanceUnit unit) {
		// A null unit falls back to meters, so an offset of 5 with no unit becomes 5 meters.
		if (unit != null) {
			return new Length(value, unit.getLinearUnit());
		}
		return new Length(value, LinearUnit.METER);
	}
	
	/**
	 * Builds a Mapinfo {@link LinearUnit} from the provided distance unit
	 * @param unit Distance unit
	 * @return Linear unit
	 */
	private static LinearUnit buildUnit(DistanceUnit unit) {
		if (unit != null) {
			return unit.getLinearUnit();
		}
		return LinearUnit.METER;
	}
	
	/**
	 * Convert {@link FieldsMatching} in the Geocoder API to the must-match attributes of the GeocodeConstraints class in the MapMarker API
	 * @param constraints GeocodeConstraints from the MapMarker API to fill
	 * @param mustMatchFields This is FieldsMatching in Geocoder API.
	 */
	private static void convertMustMatchFields(
			GeocodeConstraints constraints, FieldsMatching mustMatchFields) {
		if (mustMatchFields == null) {
			return;
		}
		// Matching on input fields replaces the per-field flags: when it is true only
		// must-match-input is set and the individual fields below are left untouched.
		if (mustMatchFields.isMatchOnInputFields()) {
		      constraints.setMustMatchInput(mustMatchFields.isMatchOnInputFields());
		}
		else {
      		constraints.setMustMatchAddressNumber(mustMatchFields.isMatchOnAddressNumber());
      		// MapMarker has one postal flag, so it is set if either post code must match; the main
      		// address likewise must match if all street fields or the street name must.
      		constraints.setMustMatchPostalCode(mustMatchFields.isMatchOnPostCode1() || mustMatchFields.isMatchOnPostCode2());
      		constraints.setMustMatchArea1(mustMatchFields.isMatchOnAreaName1());
      		constraints.setMustMatchArea2(mustMatchFields.isMatchOnAreaName2());
      		constraints.setMustMatchArea3(mustMatchFields.isMatchOnAreaName3());
      		constraints.setMustMatchArea4(mustMatchFields.isMatchOnAreaName4());
      		constraints.setMustMatchMainAddress(mustMatchFields.isMatchOnAllStreetFields() || mustMatchFields.isMatchOnStreetName());
		}
	}

	/**
	 * Converts the GeocodeTask match mode into a MapMarker matchingMode
	 * string.
	 * @param matchMode Matching mode from GeocodeTask
	 * @return MapMarker matching mode string
	 */
	private static String convertToMapMarkerMatchMode(MatchMode matchMode) {
		// UNSPECIFIED maps to MapMarker's default mode; a null mode, or any non-standard mode
		// other than UNSPECIFIED, gives null.
		if (matchMode != null) {
			if (matchMode instanceof StandardMatchMode) {
				switch ((StandardMatchMode)matchMode) {
				case RELAXED: return  "RelaxedMode";
				case EXACT	: return  "ExactMode";
				case STANDARD : return  "DefaultMode";
				case CUSTOM   : return  GeocodeConstraints.MATCH_MODE_NONE;
				default: return null;
				}
			} else if (matchMode == DefaultMatchMode.UNSPECIFIED) {
				return "DefaultMode";
			}
		}
		return null;
	}
	
	/**
	 * Converts the GeocodeProvider's {@link GeocodeType} into
	 * MapMarker geocoding type constants. 
	 * 
	 * @param type Geocode type from GeocodeProvider
	 * @return the MapMarker geocoding type constant
	 * @throws GeocodingException 
	 */
	public static int convertToMapMarkerGeocodeType(GeocodeType type) throws GeocodingException {
		// A null type is treated as an address geocode (0); any type other than the three listed
		// throws INVALID_CLIENT_INPUT.
		if (type != null)
			switch (type) {
			case ADDRESS:
				return 0;
			case POSTAL:
				return 1;
			case GEOGRAPHIC:
				return 4;
			default:
				throw new GeocodingException("Geocoding type is invalid", ExceptionCode.INVALID_CLIENT_INPUT);
			}
		else
			return 0;
	}
	
	public static ReverseGeocodeConstraints convertToMapMarkerReverseGeocodeConstraints(
		Preferences preferences, String country) 
	{
		// Preferences are defaulted and overridden by country the same way as in
		// convertToMapMarkerConstraints, but here the country is passed directly.
		if (preferences == null) {
			preferences = new GeocoderPreferences();
			if (country != null) {
				OverridablePreferences overridablePreferences = new OverridablePreferences(preferences);
				preferences = overridablePreferences.buildPreferenceOverridesForCountry(country);
			}
		}
		ReverseGeocodeConstraints constraints = new ReverseGeocodeConstraints();
		constraints.setFallbackToGeographic(preferences.isFallbackToGeographic());
		constraints.setFallbackToPostal(preferences.isFallbackToPostal());
		constraints.setMaxRangeUnits(preferences.getMaxReturnedRangeUnits());
		constraints.setClientLocale(preferences.getClientLocale());
		// Locale-based sorting of candidates is enabled only when a client locale is given.
		if(preferences.getClientLocale() != null)
			constraints.setSortCandidatesUsingLocale(true);
		// Offsets become Length values in their own units, with meters used when a unit is null.
		constraints.setCornerOffset(buildLength(preferences.getCornerOffset(), preferences.getCornerOffsetUnits()));
		constraints.setStreetOffset(buildLength(preferences.getStreetOffset(), preferences.getStreetOffsetUnits()));
		
		Map<String, String> customPreferences = preferences.getCustomPreferences();

		if (customPreferences != null) {
			// Unlike the forward constraints, every custom preference is passed through as a
			// custom string, with no special keys.
			for (Map.Entry<String,String> entry : customPreferences.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				constraints.setCustomString(key, value);
			}
		}

		return constraints;
	}
	
	public static ReverseGeocodeLocation convertToMapMarkerLocation(IPoint point, Preferences preference) throws GeocodingException {
		ReverseGeocodeLocation location = new ReverseGeocodeLocation(point.getDirectPosition());
		Logger logger = LoggerFactory.getLogger(GeocoderImpl.class);
		
		// A point with no spatial info is placed in the default coordinate system; otherwise the
		// point's own system is used.
		if(null == point.getSpatialInfo()) {
			location.setCoordSys(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(DEFAULT_COORDSYS));
		} else {
			location.setCoordSys(point.getCoordSys());
		}
			
		if(null != preference) {
			// A negative distance is set to 0.0 on the caller's preferences object itself, so the
			// change is still there after this call.
			if(preference.getDistance() < 0)
			{
			      String warnMsg = "Negative rev geo search distance not allowed: "
			              + preference.getDistance() + ", capping it to 0.0";
			      logger.warn(warnMsg);
			      preference.setDistance(0.0);
			}
			Length length = buildLength(preference.getDistance(), preference.getDistanceUnits() );
			// Distances over one mile are capped. For example 2 kilometers is about 1.24 miles, so
			// the search uses 1 mile and the warning reports the cap in the caller's unit as about
			// 1.609 kilometers.
			if( length.getValue(LinearUnit.MILE) > 1.0 ) // 1 mile
	        {
			      Length maxRevGeoDistance = new Length(1.0, LinearUnit.MILE);
			      String warnMsg = "Rev geo search distance out of range - " + preference.getDistance() + " " + preference.getDistanceUnits() +
			      ". Hence capping it to " + maxRevGeoDistance.getValue(buildUnit(preference.getDistanceUnits())) + " " + preference.getDistanceUnits();
			      logger.warn(warnMsg);
			      length = maxRevGeoDistance ;
	        }
			
			// With null preferences no distance is set, and the location keeps whatever distance
			// ReverseGeocodeLocation gives it by default.
			location.setDistance(length);
		}
 		return location;
	}

	public static Address createMapMarkerAddress(Key key, String gnafKey) {
		Address mapmarkerAddress = new AddressImpl();
		// A null key gives an address with no country and no additional fields; otherwise the
		// key's value is stored in the additional fields under gnafKey.
		if(key != null){
			mapmarkerAddress.setCountry( key.getCountry() );
			HashMap additionalFields = mapmarkerAddress.getAdditionalFields();
			additionalFields.put( gnafKey, key.getValue() );
		}
		return mapmarkerAddress;
	}

}
