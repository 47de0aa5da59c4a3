/*
 * Puts a geocoding engine (an MMJEngine used through the MapMarkerJavaAPI interface) behind the
 * client GeocodingAPI, handling forward geocoding, reverse geocoding, GNAF_PID key lookup and
 * dictionary listing. The constructor sets the engine's resource and config locations and creates
 * the engine. init must be called next: it stores the settings mapper that the request methods
 * read, loads country boundaries and pushes each country's properties into the shared settings
 * provider. Each request converts client objects through MapMarkerAdapter, applies per-country
 * preference overrides and a dictionary search order, calls the engine and wraps its answer in a
 * GeocoderResponse over an IntermediateGeocoderResponse. Engine exceptions are logged and rethrown
 * as GeocodingException with a fatal or non-fatal code.
 */
package com.pb.geocode;

import com.mapinfo.geocode.CountrySupport;
import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocoderDictionary;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.common.dp.DataManagerSettingsProvider;
import com.mapinfo.mapmarker.user.ClientGeocodeResponse;
import com.mapinfo.mapmarker.user.MMJEngine;
import com.mapinfo.mapmarker.user.MapMarkerException;
import com.mapinfo.mapmarker.user.MapMarkerFatalException;
import com.mapinfo.mapmarker.user.MapMarkerJavaAPI;
import com.mapinfo.mapmarker.user.ReverseGeocodeAPI;
import com.mapinfo.mapmarker.user.ReverseGeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.mapmarker.user.ReverseGeocodeResponse;
import com.mapinfo.mapmarker.utils.MMCustomConfiguration;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.geocode.adapter.MapMarkerAdapter;
import com.pb.geocode.metadata.MatchScoreCalculator;
import com.pb.geocode.util.ApplicationConfiguration;
import com.pb.geocode.util.CountryBoundaryManager;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.OverridablePreferences;
import com.pb.geocoding.config.manager.ConfigurationManager;
import com.pb.geocoding.config.manager.DataManagerSettingsMapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The InternalGeocoder wraps the MapMarker Java API to present the client-facing GeocodingAPI.
 *
 */

public class InternalGeocoder implements GeocodingAPI {

    /**
     * Key name passed to the adapter when it builds an engine address from a GNAF_PID key in
     * keyLookup.
     */
    public static final String 	KEY_GNAF_PID	= "GNAF_PID";

    private static final Logger logger = LoggerFactory.getLogger(InternalGeocoder.class);

    /**
     * Engine geocode type id that keyLookup passes for every GNAF_PID lookup, in place of a type
     * converted from GeocodeType.
     */
    private static final int GEOCODE_TYPE_PID = 206;

    /**
     * Units treated as metric; a response is built with distance conversion on only when the
     * requested unit is non-null and not in this set. The set is unmodifiable and fixed at
     * construction.
     */
    private final Set<DistanceUnit> metricUnits;

    /**
     * The engine object is also cast to ReverseGeocodeAPI in the reverse geocode methods, so
     * whatever is assigned here must implement both interfaces or those casts throw
     * ClassCastException.
     */
    private MapMarkerJavaAPI geocoder;

    /**
     * Null until init runs; reverseGeocode, geocode and getConfiguredDictionaries dereference it,
     * so init must come before any request.
     */
    DataManagerSettingsMapper dataManagerSettingsMapper;

    private ConfigurationManager configurationManager;

    /**
     * Both locations get a trailing slash appended, and both are set before the engine is created
     * on the last line.
     */
    public InternalGeocoder(ApplicationConfiguration configuration, ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        MMCustomConfiguration.setResLocation(configuration.getResLocation() + "/");
        // fix location (need to add slash)
        MMCustomConfiguration.setConfigLocation(configuration.getConfigLocation() + "/");
        // Built in a temporary set and then wrapped, so the final field refers only to the
        // unmodifiable view.
        HashSet<DistanceUnit> tempSet = new HashSet<DistanceUnit>();
        tempSet.add(DistanceUnit.METERS);
        tempSet.add(DistanceUnit.KILOMETERS);
        metricUnits = Collections.unmodifiableSet(tempSet);
        geocoder = new MMJEngine();
    }
    
    /**
     * Lists the classes loaded by the given class loader, read reflectively from ClassLoader's "classes" field.
     * 
     * @param classLoader class loader to view contents of
     * @return iterator for the list of classes
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    @SuppressWarnings({ "rawtypes" })
	private static Iterator list(ClassLoader classLoader) throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        // Walks up the superclass chain until it reaches ClassLoader itself, because
        // getDeclaredField sees only fields declared on that exact class and "classes" is declared
        // on ClassLoader. The loop ends for any class loader, since every subclass reaches
        // ClassLoader.
        Class clazz = classLoader.getClass();
        while (clazz != ClassLoader.class)
            clazz = clazz.getSuperclass();
        Field classesField = clazz.getDeclaredField("classes");
        // The field is private, so access must be opened before get; the iterator returned runs
        // over the loader's own Vector, not a copy.
        classesField.setAccessible(true);
        Vector classes = (Vector) classesField.get(classLoader);

        return classes.iterator();
    }

    /**
     * Stores the mapper first, since mapPropertiesToGeocoder reads it from the field.
     */
    public void init(DataManagerSettingsMapper dataManagerSettingsMapper) {

        this.dataManagerSettingsMapper = dataManagerSettingsMapper;
        try {
            CountryBoundaryManager.initialize(dataManagerSettingsMapper.getCountryPropMap());
            mapPropertiesToGeocoder();
        } catch (NoClassDefFoundError e) {
            // Wrapping the Error in a RuntimeException turns a missing-class failure during setup
            // into an unchecked exception for the caller.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * For each country in the mapper's property map, the properties are reordered by dictionary
     * type and then registered with the provider singleton, so the settings apply to every user of
     * that shared instance.
     */
    public void mapPropertiesToGeocoder() {
        DataManagerSettingsProvider provider = DataManagerSettingsProvider.getInstance();
        for(Map.Entry<String, Properties> entry: dataManagerSettingsMapper.getCountryPropMap().entrySet()) {
            Properties properties = entry.getValue();
            GeocodeUtils.orderByDictionaryType(entry.getKey(), properties);
            provider.setSettingsForCountry(entry.getKey(), properties);
        }
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public Response reverseGeocode(IPoint point, String country, Preferences preferences) throws GeocodingException {

        // A null argument is replaced with default preferences, so every later step works with a
        // non-null object.
        if (preferences == null) {
            preferences = new GeocoderPreferences();
        }

        ReverseGeocodeAPI reverseGeocoder = (ReverseGeocodeAPI) geocoder;

        // Wraps the caller's preferences so per-country views can be built from them: once here
        // for an explicit country, or once per candidate country in the no-country path.
        OverridablePreferences overridablePreferences = new OverridablePreferences(preferences);

        try {
            // A null or empty country means the country is found from the point itself. The
            // location is then converted with the caller's preferences, since no country view
            // exists yet.
            if (StringUtils.isEmpty(country)) {
                // NO COUNTRY specified, we need to find the candidate countries applicable for this point,
                // and then construct correct search and return preferences for each of those... and figure out what to search
                // based on available configuration for the country.
                ReverseGeocodeLocation reverseGeocodeLocation = MapMarkerAdapter.convertToMapMarkerLocation(point, preferences);
                return internalReverseGeocodeNoCountry(reverseGeocodeLocation, overridablePreferences, preferences);
            } else {
                // From here on the per-country view replaces the caller's preferences for the
                // conversions, the dictionary order, the unit check and the response.
                preferences = overridablePreferences.buildPreferenceOverridesForCountry(country);

                // Fallback support
                if (!dataManagerSettingsMapper.isCountryConfigured("XWG")) {
                	// Set on the per-country view before the conversions below, which receive this
                	// same object.
                	preferences.addCustomPreference("XWG_NOT_CONFIGURED", "true");
                }
                
                ReverseGeocodeLocation reverseGeocodeLocation = MapMarkerAdapter.convertToMapMarkerLocation(point, preferences);
                // Constraints are built for the explicit country, and the dictionary order is
                // derived from the engine's dictionaries for that country.
                ReverseGeocodeConstraints reverseGeocodeConstraints = MapMarkerAdapter.convertToMapMarkerReverseGeocodeConstraints(preferences, country);

                IDictionarySearchOrder order = convertDictionarySearchOrder(preferences, country, getConfiguredDictionaries(country));
                // There could be a 'do not use dictionary' message here. 
                if (order != null) {
                    // A null order (no preferred order given, or no indices listed for this
                    // country) leaves the constraints' own order untouched.
                    reverseGeocodeConstraints.setDictionarySearchOrder(order);
                }
                
                // get results from MapMarker
                ReverseGeocodeResponse reverseGeocodeResponse = reverseGeocoder.reverseGeocode(country, reverseGeocodeLocation,
                        reverseGeocodeConstraints);

                // Convert distances when non-metric distance units are requested.
                boolean bConvert = preferences.getDistanceUnits() != null && !metricUnits.contains(preferences.getDistanceUnits());
                // Example: units MILES are not in the metric set, so conversion is on; METERS,
                // KILOMETERS or null units leave it off.
                return new GeocoderResponse(new IntermediateGeocoderResponse(reverseGeocodeResponse, bConvert, preferences, configurationManager));
            }

        } catch (MapMarkerFatalException ex) {
        	// Only code 2306 together with country XWG (any case) gives an empty response; 2306
        	// for any other country, and every other code, is logged and rethrown as a fatal
        	// GeocodingException.
        	if (ex.getCode() == 2306) {
        		// XWG no data configured.  Return 'blank' response.
        		if (StringUtils.equalsIgnoreCase("XWG", country)) {
        			return new GeocoderResponse(new IntermediateGeocoderResponse());
        		}
        	}
            // The exception is the last array element with only two placeholders, so SLF4J logs it
            // as the throwable with its stack trace.
            logger.error("Error reverse geocoding location {}, country {} ", new Object[] { point.toString(), country, ex });
            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_FATAL_EXCEPTION, ex);
        } catch (MapMarkerException ex) {
            logger.error("Error reverse geocoding location {}, country {} ", new Object[] { point.toString(), country, ex });
            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_EXCEPTION, ex);
        }
    }

    /**
     * Reverse geocodes the location in each configured country whose boundary contains it, and falls back to
     * the XWG data when fallback was requested or no country contains the point.
     * 
     * @param location
     * @param originalPreferences 
     * @return the first response with candidates, or an empty response
     * @throws MapMarkerException
     * @throws MapMarkerFatalException
     * @throws GeocodingException
     */
    @SuppressWarnings("deprecation")
    protected GeocoderResponse internalReverseGeocodeNoCountry(ReverseGeocodeLocation location, OverridablePreferences preferences, Preferences originalPreferences) 
            throws MapMarkerException, MapMarkerFatalException, GeocodingException {
        // The location object is shared by every country search below and is changed in place when
        // a country alters the search distance.
        ReverseGeocodeAPI reverseGeocoder = (ReverseGeocodeAPI) geocoder;

        // First find which countries need to be iterated over.
        List<String> countries = CountryBoundaryManager.findCountriesContainingPoint(location);
        // Stays null until a configured country is reached; after the loop it holds the view of
        // the last configured country.
        Preferences localizedPreferences = null;
        // Saved so the location's distance can be restored before the next country is tried.
        Length defaultLength = location.getDistanceAsLength();

        // Track if any responses need to be fallen back...
        boolean fallbackGeo = false;
        boolean fallbackPostal = false;

        // Fallback support
        if (!dataManagerSettingsMapper.isCountryConfigured("XWG")) {
        	// Added to the wrapper before any per-country view is built from it.
        	preferences.addCustomPreference("XWG_NOT_CONFIGURED", "true");
        }
        
        // Countries are tried in the order the boundary manager returns them, and the first one
        // that yields candidates wins.
        for (String country : countries) {
            // if data is not configured in this system, skip it.
            if (!dataManagerSettingsMapper.isCountryConfigured(country)) {
                // Countries whose data is not configured are skipped entirely; they count neither
                // toward a result nor toward the fallback flags.
                continue;
            }
            // Build preference overrides from passed in, AND overridden Preferences
            localizedPreferences = preferences.buildPreferenceOverridesForCountry(country);
            // Check if the default length was changed...
            boolean distanceChanged = preferences.hasDistanceOverrideForCountry(country) ||
                    (preferences.hasDistanceUnitsOverrideForCountry(country) && !defaultLength.getUnit().equals(localizedPreferences.getDistanceUnits().getLinearUnit()));

            // If fallback is requested, disable it for this country and remember it for the XWG search
            if (localizedPreferences.isFallbackToPostal()) {
                // The flags are OR-ed across countries, so a single country asking for postal or
                // geographic fallback is enough to trigger the one XWG search after the loop.
                // Turning fallback off here keeps each country search to that country alone.
                fallbackPostal = true;
                localizedPreferences.setFallbackToPostal(false);
            }
            if (localizedPreferences.isFallbackToGeographic()) {
                fallbackGeo = true;
                localizedPreferences.setFallbackToGeographic(false);
            }

            // Reset/verify length based on distance units
            if (distanceChanged) {
                // Reached only when the country overrides the distance, or overrides the units
                // with a linear unit that differs from the location's. For example, a location
                // searched in meters with a country override of MILES is recomputed.
                double len = defaultLength.getValue();
                LinearUnit unit = defaultLength.getUnit();

                // A negative requested distance is clamped to 0.0 and logged, never rejected.
                if (localizedPreferences.getDistance() < 0.0) {
                    String warnMsg = "Negative rev geo search distance not allowed: " + localizedPreferences.getDistance() + ", capping it to 0.0";
                    logger.warn(warnMsg);
                    len = 0.0;
                } else {
                    len = localizedPreferences.getDistance();
                }

                unit = localizedPreferences.getDistanceUnits().getLinearUnit();

                Length length = new Length(len, unit);
                // The search radius is capped at one mile. For example, 2 km is about 1.24 miles,
                // so it is replaced by 1 mile expressed in miles, while 1500 m is about 0.93 miles
                // and is kept. The warning reports the requested value, not the capped one.
                if (length.getValue(LinearUnit.MILE) > 1.0) {
                    Length maxRevGeoDistance = new Length(1.0, LinearUnit.MILE);
                    String warnMsg = "Rev geo search distance out of range - " + localizedPreferences.getDistance() + " "
                            + localizedPreferences.getDistanceUnits().toString() + ".  Capping to max search distance.";
                    logger.warn(warnMsg);
                    length = maxRevGeoDistance;
                }

                // Changes the shared location; it is restored only when this country returns no
                // candidates.
                location.setDistance(length);
            }

            ReverseGeocodeConstraints constraints = MapMarkerAdapter.convertToMapMarkerReverseGeocodeConstraints(localizedPreferences, country);
            // Custom keys prefixed with the country code are copied into the constraints; only
            // this no-country path does so.
            adjustForCountryCustomKeys(constraints, localizedPreferences, country);
            // Same dictionary-order rules as the explicit-country path, using the engine's
            // dictionary list for this country.
            IDictionarySearchOrder order = convertDictionarySearchOrder(localizedPreferences, country, getConfiguredDictionaries(country));
            constraints.setDictionarySearchOrder(order); // again, this could be a 'do not use dictionary' message
            // get results from MapMarker
            ReverseGeocodeResponse response = reverseGeocoder.reverseGeocode(country, location, constraints);

            // A null response or zero candidates moves on to the next country.
            if (response != null && response.candidateCount() > 0) {
                // Convert distances when non-metric distance units are requested.
                boolean bConvert = localizedPreferences.getDistanceUnits() != null && !metricUnits.contains(localizedPreferences.getDistanceUnits());
                return new GeocoderResponse(new IntermediateGeocoderResponse(response, bConvert, localizedPreferences, configurationManager));
            }

            // reset the default length back (in case it got overwritten).
            if (distanceChanged) {
                // Restores the saved distance so the next country, or the XWG search, starts from
                // the caller's distance.
                location.setDistance(defaultLength);
            }
        }

        // No country gave results: search XWG if fallback was requested or no country contains the point, and XWG is configured
        if ((fallbackGeo || fallbackPostal || countries.size() == 0) && dataManagerSettingsMapper.isCountryConfigured("XWG")) {
        	// The XWG search runs when a configured country asked for fallback or no boundary
        	// contained the point, and only if XWG itself is configured. If every matching country
        	// was unconfigured and none asked for fallback, the empty response is returned.
        	localizedPreferences = preferences.buildPreferenceOverridesForCountry("XWG");
        	
        	// restore the fallback settings
        	if (countries.size() > 0) {
        		// With candidate countries, the fallback flags collected from them are restored;
        		// with none, the flags come from the wrapper's own preferences.
        		localizedPreferences.setFallbackToPostal(fallbackPostal);
        		localizedPreferences.setFallbackToGeographic(fallbackGeo);
        	}
        	else {
        		localizedPreferences.setFallbackToPostal(preferences.isFallbackToPostal());
        		localizedPreferences.setFallbackToGeographic(preferences.isFallbackToGeographic());
        	}
            // The XWG search gets no dictionary order and no country custom keys, and it uses the
            // location at its restored default distance.
            ReverseGeocodeConstraints constraints = MapMarkerAdapter.convertToMapMarkerReverseGeocodeConstraints(localizedPreferences, "XWG");
            ReverseGeocodeResponse response = reverseGeocoder.reverseGeocode("XWG", location, constraints);

            // Zero candidates here fall through to an empty response built from the original
            // preferences, with conversion off.
            if (response != null && response.candidateCount() > 0) {
                // Convert distances when non-metric distance units are requested.
                boolean bConvert = localizedPreferences.getDistanceUnits() != null && !metricUnits.contains(localizedPreferences.getDistanceUnits());
                return new GeocoderResponse(new IntermediateGeocoderResponse(response, bConvert, localizedPreferences, configurationManager));
            }
        }

        // Create dummy response with unaltered preferences.
        return new GeocoderResponse(new IntermediateGeocoderResponse(new ReverseGeocodeResponse(null), false, originalPreferences, configurationManager));
    }

    @Override
    public Response geocode(GeocodeType type, Address address, Preferences preferences) throws GeocodingException {

        com.mapinfo.mapmarker.common.Address mmAddress = MapMarkerAdapter.convertToMapMarkerAddress(address);
        
        // Apply the country-specific preference overrides
        if (preferences != null && address != null) {
            String country = address.getCountry();
            if (!StringUtils.isEmpty(country)) {
                OverridablePreferences overridablePreferences = new OverridablePreferences(preferences);
                preferences = overridablePreferences.buildPreferenceOverridesForCountry(country);
            }
        }
        
        // The constraints are built from the possibly overridden preferences, the client address
        // and the configuration manager.
        IGeocodeConstraints constraints = MapMarkerAdapter.convertToMapMarkerConstraints(preferences, address, configurationManager);

        // build search order

        IDictionarySearchOrder order = convertDictionarySearchOrder(preferences, address.getCountry(), getConfiguredDictionaries(address.getCountry()));
        // A null order keeps the constraints' default dictionary order, as in reverseGeocode.
        if (order != null) {
            constraints.setDictionarySearchOrder(order);
        }

        // add special 'custom keys' for global geocoding...
        constraints.setCustomString("GG_AVAILABLE_COUNTRIES", compressSetToString(dataManagerSettingsMapper.getConfiguredCountries()));
        // Also added: a list of the configured countries, each followed by one space (built by
        // compressSetToString), and the charset countries string from the configuration manager.
        constraints.setCustomString("GG_AVAILABLE_CHARSETS", configurationManager.getCharsetCountriesAsString());

        // The client geocode type is translated into the engine's integer code before the call.
        int mmType = MapMarkerAdapter.convertToMapMarkerGeocodeType(type);
        try {
            ClientGeocodeResponse response = geocoder.geocode(mmType, mmAddress, constraints);
            if (response != null) {
            	// Taken when all candidate info, all custom fields, or the match-score field is
            	// requested.
            	if (preferences != null && (preferences.isReturnAllCandidateInfo() || 
            			(preferences.getReturnFieldsDescriptor() != null && (preferences.getReturnFieldsDescriptor().isReturnAllCustomFields()
            					|| preferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn().contains(MatchScoreCalculator.MATCH_SCORE)) ))) {
            		// For a null type, ADDRESS is assumed.
            		String localType = type == null ? GeocodeType.ADDRESS.name() : type.name();
            		// The type name is placed in the preferences' custom map only while the
            		// response is built, then removed, so the entry stays in that map only for the
            		// duration of the build.
            		preferences.getCustomPreferences().put(MatchScoreCalculator.INTERNAL_GEOCODE_TYPE, localType);
                    Response tempResponse = new GeocoderResponse(new IntermediateGeocoderResponse(response, preferences, configurationManager));
            		preferences.getCustomPreferences().remove(MatchScoreCalculator.INTERNAL_GEOCODE_TYPE);
                    return tempResponse;
            	}
            }

            // Reached for a null response or when no match-score data was requested; the response
            // is wrapped as is.
            return new GeocoderResponse(new IntermediateGeocoderResponse(response, preferences, configurationManager));
        } catch (MapMarkerFatalException ex) {
            logger.error("Error geocoding address: {}, {} ", new Object[] { type, address.toString(), ex });
            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_FATAL_EXCEPTION, ex);
        } catch (MapMarkerException ex) {
        	// For code 2306 the engine message is extended with a hint about the country before it
        	// is rethrown; other codes keep the plain message.
        	if (ex.getCode() == 2306) {
        		// Country is either not provided, or its data is not configured in the system
        		StringBuilder sb = new StringBuilder(ex.getMessage());
        		sb.append("  Either country was not provided, or data for input country is not available.");
                GeocodingException betterEx = new GeocodingException(sb.toString(), ExceptionCode.MAPMARKER_EXCEPTION, ex);
                logger.error("Error geocoding address: {}, {} ", new Object[] { type, address.toString(), betterEx });
        		
        		throw betterEx;
        	}
        	
            logger.error("Error geocoding address: {}, {} ", new Object[] { type, address.toString(), ex });
            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_EXCEPTION, ex);
        }
    }

    /** 
     * Apply custom key preferences to the reverse geocode request constraints.
     * @param constraints
     * @param preferences
     * @param country
     */
    protected void adjustForCountryCustomKeys(ReverseGeocodeConstraints constraints, Preferences preferences, String country) {
        // A null preferences or constraints object, or an empty custom map, leaves the constraints
        // unchanged.
        if (preferences == null || constraints == null) {
            return;
        }

        Map<String, String> custom = preferences.getCustomPreferences();
        if (custom == null || custom.isEmpty()) {
            return;
        }

        // Now find all preferences matching the ISO3 country code. Assume case isn't important - but the constraint IS case important.
        String prefix = country + ".";

        // Only the key is upper-cased, not the prefix, so a match needs an upper-case country
        // code. Example: with country "CAN", the key "can.Foo" upper-cases to "CAN.FOO", which
        // matches, and it sets the constraint "Foo" (the original case after the prefix) to that
        // key's value.
        for (String key : custom.keySet()) {
            if (key.toUpperCase().startsWith(prefix)) {
                constraints.setCustomString(key.substring(prefix.length()), custom.get(key));
            }
        }
    }

    /**
     * Convert Preferences's dictionary order to MapMarker's version
     */
    protected IDictionarySearchOrder convertDictionarySearchOrder(Preferences preferences, String country, List<Dictionary> configuredOrder) {
        // Returns null, meaning no custom order, when preferences, the configured list or the
        // preferred order is missing or empty, or when no indices apply to this country.
        if (preferences == null) {
            return null;
        }

        // configuredOrder list is ordered as they are configured in the service.
        if (configuredOrder == null) {
            return null;
        }

        List<String> list = preferences.getPreferredDictionaryOrder();
        if (list == null || list.isEmpty()) {
            return null;
        }

        // Collect the dictionary indices listed for this country

        List<Integer> adjustedCountryIndexList = new ArrayList<Integer>(configuredOrder.size());

        // The preferred order is either leading numbers, which apply to any country, or country
        // codes each followed by their numbers. Scanning starts after the matching code and stops
        // at the first non-numeric item. Example: ["CAN","0","2","USA","1"] gives [1,3] for CAN
        // and [2] for USA. Items such as "-1" or "" count as non-numeric.
        boolean countryStarted = StringUtils.isNumeric(list.get(0));
        for (String item : list) {
            if (!countryStarted) {
                if (item.equalsIgnoreCase(country)) {
                    countryStarted = true;
                }
                continue;
            }

            if (!StringUtils.isNumeric(item)) {
                break;
            }

            // If the item is a number, convert from 0 to 1 based index and add to list.
            adjustedCountryIndexList.add(Integer.valueOf(Integer.valueOf(item) + 1));
        }

        // We may not have wanted any of the country dictionaries...
        if (adjustedCountryIndexList.size() == 0) {
            return null;
        }

        // Every configured dictionary is registered under its 1-based list position, starting as
        // unavailable for search.
        DictionarySearchOrder order = new DictionarySearchOrder(configuredOrder.size());
        // start with all dictionaries de-activated.
        for (int i = 0; i < configuredOrder.size(); i++) {
            Dictionary dictionary = configuredOrder.get(i);
            order.addDictionary(i + 1, false, dictionary.getDescription(), i + 1, dictionary.isCustomDictionary());
        }

        // The listed dictionaries are turned on and ranked in list order. Example: indices [3,1]
        // give dictionary 3 search order 1 and dictionary 1 search order 2, while dictionary 2
        // stays off.
        int currentIndex = 1;
        for (Integer integer : adjustedCountryIndexList) {
            int cfgIdx = integer;
            order.setDictionaryAvailableForSearch(cfgIdx, true);
            order.setSearchOrderForDictionary(cfgIdx, currentIndex);
            currentIndex++;
        }

        return order;
    }
    
    /**
     * Each value is followed by one space, including the last; a null or empty set gives an empty
     * string. The order follows the set's iteration order.
     */
    private String compressSetToString(Set<String> set) {
        StringBuilder sb = new StringBuilder();
        if (set != null) {
            for (String value : set) {
                sb.append(value);
                sb.append(' ');
            }
        }

        return sb.toString();
    }
    
    /**
     * Builds a one-element set whose single CountrySupport lists only the given country.
     */
    protected Set<CountrySupport> buildSimpleCountrySupport(String country) {
        CountrySupport support = new CountrySupport();
        Set<String> countries = new HashSet<String>(1);
        countries.add(country);
        support.setSupportedCountries(countries);
        Set<CountrySupport> countrySupports = new HashSet<CountrySupport>(1);
        countrySupports.add(support);
        return countrySupports;
    }

    /**
     * Exposes the engine created in the constructor.
     */
    public MapMarkerJavaAPI getMapMarkerAPI() {
        return geocoder;
    }
    
	@Override
	public Response keyLookup(KeyType keyType, Key key, Preferences preferences) throws GeocodingException {
		// This empty response is what gets returned for any key type other than GNAF_PID.
		Response response = new GeocoderResponse(new  IntermediateGeocoderResponse());
		
        // A null key type is rejected as invalid client input before any other check.
        if (keyType == null) {
            throw new GeocodingException(ErrorMessages.INVALID_KEY_TYPE, ExceptionCode.INVALID_CLIENT_INPUT);
        }
        
		if (KeyType.GNAF_PID == keyType) {
			
			String country = key.getCountry();
			
			// A missing country is filled in as AUS on the caller's key object; any other country
			// is rejected.
			if (StringUtils.isEmpty(country)) {
				key.setCountry("AUS");
			}
			else if (!country.equalsIgnoreCase("AUS")) {
				throw new GeocodingException(ErrorMessages.INVALID_COUNTRY, ExceptionCode.INVALID_CLIENT_INPUT);
			}
			
			// A null or empty key value is rejected before the engine is called.
			if (StringUtils.isEmpty(key.getValue())) {
				throw new GeocodingException(ErrorMessages.INVALID_KEY_VALUE, ExceptionCode.INVALID_CLIENT_INPUT);
			}
			
			com.mapinfo.mapmarker.common.Address mapmarkerAddress = MapMarkerAdapter.createMapMarkerAddress(key, KEY_GNAF_PID);
			
			// Constraints are built with no address, because the lookup is driven by the key
			// alone.
			IGeocodeConstraints geocodeConstraints = MapMarkerAdapter.convertToMapMarkerConstraints(preferences, null, configurationManager);
			
	        try {
	            // The fixed PID geocode type is used instead of a converted GeocodeType.
	            ClientGeocodeResponse geocodeResponse = geocoder.geocode(GEOCODE_TYPE_PID, mapmarkerAddress, geocodeConstraints);
	            response = new GeocoderResponse(new IntermediateGeocoderResponse(geocodeResponse, preferences, configurationManager));
	        }
	        catch (MapMarkerException ex) {
	        	// Code 2306 gets the same extended country message as in geocode.
	        	if (ex.getCode() == 2306)
	        	{
	        		// Country is either not provided, or its data is not configured in the system
	        		StringBuilder sb = new StringBuilder(ex.getMessage());
	        		sb.append("  Either country was not provided, or data for input country is not available.");
	                GeocodingException betterEx = new GeocodingException(sb.toString(), ExceptionCode.MAPMARKER_EXCEPTION, ex);
	                // With one placeholder for the key value, the trailing exception is logged as
	                // the throwable.
	                logger.error("Error during GNAF PID Lookup:  {} ", key.getValue(), betterEx);
	        		throw betterEx;
	        	}	        	
	            logger.error("Error during GNAF PID Lookup:  {} ", key.getValue(), ex);
	            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_EXCEPTION, ex);
	        }
	        
	        catch (MapMarkerFatalException ex) {
	            logger.error("Error during GNAF PID Lookup:  {} ", key.getValue(), ex);
	            throw new GeocodingException(ex.getMessage(), ExceptionCode.MAPMARKER_FATAL_EXCEPTION, ex);
	        }
		}
		
		return response;
	}

    /**
     * Builds the list from the engine's 1-based dictionary indexes, so list position i holds
     * engine dictionary i+1. convertDictionarySearchOrder relies on this to map back with i + 1.
     */
    private List<Dictionary> loadDictionaryInfo(String country) {

        List<Dictionary> dictionaryList = new ArrayList<Dictionary>();

        try {
            // Either engine exception returns the dictionaries read so far, which may be an empty
            // list; an empty list later makes convertDictionarySearchOrder return null.
            IDictionarySearchOrder order = geocoder.getDictionaryInformation(country, null);
            for (int zeroBasedIndex = 0; zeroBasedIndex < order.getDictionaryCount(); zeroBasedIndex++) {
                // the description used for each dictionary
                String desc = order.getDictionaryDescription(zeroBasedIndex + 1); // MMJ* API indexes are 1 based

                Dictionary dictionary = new GeocoderDictionary();
                dictionary.setDescription(desc);
                dictionary.setCustomDictionary(order.isUserDictionary(zeroBasedIndex + 1));

                // Source, vintage and path are not supplied.
                dictionary.setSource("NOT_SUPPLIED");
                dictionary.setVintage("NOT_SUPPLIED");
                dictionary.setPath("NOT_SUPPLIED");

                dictionary.setCountrySupportInformation(buildSimpleCountrySupport(country));

                dictionaryList.add(dictionary);
            }

        } catch (MapMarkerFatalException e) {
        } catch (MapMarkerException e) {
        }

        return dictionaryList;
    }

    /**
     * Queries the engine on every call; nothing is cached.
     */
    public List<Dictionary> getConfiguredDictionaries(String country) throws GeocodingException {
        return loadDictionaryInfo(country);
    }

    @Override
    public List<Dictionary> getConfiguredDictionaries() throws GeocodingException {
        // Gathers dictionaries across the configured primary countries; an empty or null set gives
        // an empty list.
        Set<String> countries = dataManagerSettingsMapper.getConfiguredPrimaryCountries();
        List<Dictionary> dictionaryList = new ArrayList<Dictionary>();

        if (countries == null || countries.size() <= 0) {
            return dictionaryList;
        }

        for (String country : countries) {
            // Any country for which inCountry("USA", country) is true is skipped.
            if (dataManagerSettingsMapper.inCountry("USA", country)) {
                continue;
            }
            List<Dictionary> dictionaries = getConfiguredDictionaries(country);
            if (dictionaries.size() > 0) {
                dictionaryList.addAll(dictionaries);
            }
        }

        return dictionaryList;
    }

    /**
     * Holds no resources of its own, so closing does nothing.
     */
    @Override
    public void close() throws Exception {
    }	

 	/**
 	 * This method and the remaining interface methods always throw UnsupportedOperationException;
 	 * only the single-point, single-address and single-key forms above are implemented.
 	 */
 	public Response reverseGeocode(double x, double y, String csys, String country, Preferences preferences) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public List<Response> geocodeMultiple(GeocodeType type, List<Address> addressList, Preferences preferences) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public List<Response> reverseGeocodeMultiple(List<Points> locationList, Preferences preferences) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public CapabilitiesResponse getCapabilities(String country, String operation) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public CapabilitiesResponse getCapabilities(String country) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public CapabilitiesResponse getCapabilities() throws GeocodingException {
        throw new UnsupportedOperationException();
 	}

 	public List<Response> keyLookupMultiple(KeyType type, List<Key> keys, Preferences preferences) throws GeocodingException {
        throw new UnsupportedOperationException();
 	}	
}
