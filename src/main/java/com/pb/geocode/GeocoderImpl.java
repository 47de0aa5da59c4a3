/*
 * Routes forward, reverse, batch and key-lookup geocoding requests to two engines: a pooled USA
 * geocoder and an InternalGeocoder for other countries. Each engine is built in init only when the
 * data manager settings configure matching countries, so either, both or neither may exist. A
 * forward request copies its preferences and resolves an ISO3 country, then applies CASS and
 * world-fallback rules before dispatching to the USA, no-country or international path; candidates
 * are then given metadata and internal keys are stripped. State set once in init (batch size,
 * default country, comparator, dictionary map) is read by later calls.
 */
package com.pb.geocode;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodeAddress;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.api.USAMatchMode;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.mapmarker.core.multicountry.MultiCountryBasicSettings;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.pb.geocode.metadata.AddressLinesCreator;
import com.pb.geocode.metadata.ConfidenceCalculator;
import com.pb.geocode.metadata.LocationTypeCalculator;
import com.pb.geocode.metadata.MatchScoreCalculator;
import com.pb.geocode.metadata.MatchTypeCalculator;
import com.pb.geocode.util.ApplicationConfiguration;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.OverridablePreferences;
import com.pb.geocoder.geostan.GeocoderFactoryImpl;
import com.pb.geocoding.config.ConfigurationBuilder;
import com.pb.geocoding.config.api.GeocodingConfiguration;
import com.pb.geocoding.config.manager.ConfigurationManager;
import com.pb.geocoding.config.manager.DataManagerSettingsMapper;
import com.pb.geocoding.pool.PooledGeocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Geocoder.
 *
 * This class serves as the implementation layer for all of the publicly available world geocoder methods.
 * It maintains the responsibility for resolving whether calls should be directed to the USA objects or the
 * international ones.
 *
 * Implementation note:
 *
 * When forward geocoding, the country of the Address decides whether a call goes to the USA geocoder.
 * Reverse geocode however only takes coordinate values. When no country is given, the coordinate is
 * converted to WGS84 (lat/long) and checked against the USA envelope. If it lies inside, the USA
 * geocoder is invoked FIRST. If no result is found, a second pass is made to the international one.
 */
public class GeocoderImpl implements GeocodingAPI {

    public static final int MAX_RECORD_SIZE = 500;

    private static final Logger logger = LoggerFactory.getLogger(GeocoderImpl.class);

    /**
     * Country code used as the world data set: it is the world-fallback target, it is recorded
     * through ALTERNATE_COUNTRY, and isCountryConfigured on it tells whether world data is
     * available at all.
     */
    private static final String ISO3_WORLD = "XWG";

    private static final SpatialInfo SPATIAL_INFO = new SpatialInfo(CoordSysConstants.longLatWGS84);
    private static final DirectPosition lowerLeft = new DirectPosition(-179.999, 17.92998);
    private static final DirectPosition upperRight = new DirectPosition(-65.25470, 71.35059);
    /**
     * Lon/lat box in WGS84 used only by reverseGeocode when no country is given; a point that lies
     * inside it after conversion is tried against the USA geocoder before anything else.
     */
    private static final Envelope USA_ENVELOPE = new Envelope(lowerLeft, upperRight, SPATIAL_INFO);
    /**
     * Custom field key added to the return-field list in geocodeNoCountry, so the engines are
     * asked to return it on candidates from the no-country path.
     */
    private static final String FROM_WORLD_FALLBACK = "FROM_WORLD_FALLBACK";
    private static final String ERROR_PREFIX_EXCEPTION = "An exception was thrown: ";
    /**
     * Stored under ERROR in one extra response appended to a batch result when the input list was
     * longer than batchSize.
     */
    private static final String ERROR_BATCH_SIZE_EXCEEDED = "Batch request exceeded maximum configured batch size";

    /**
     * Used when MAXIMUM_BATCH_SIZE is absent, and also when the configured value is below 1.
     */
    private static final int DEFAULT_BATCH_SIZE = 100;

    /**
     * Stays null unless some primary country other than USA is configured; every use below checks
     * it for null first.
     */
    InternalGeocoder internalGeocoder;
    /**
     * Orders a USA candidate against an international one in mergeAllCandidates; a result of zero
     * or more puts the international candidate first.
     */
    private UsaToInternationalCandidateComparator comparator;
    /**
     * Set only when exactly one primary country is configured; otherwise it stays null.
     */
    private String defaultCountry;

    /**
     * Factory-level preferences; each request builds its own GeocoderPreferences from either these
     * or the request's preferences, so per-request changes land on that new object.
     */
    private Preferences preferences;

    /**
     * Stays null unless USA is configured; every USA call path checks it and returns an empty
     * response or throws when it is absent.
     */
    private GeocodingAPI geocoderGeoStan;
    private DataManagerSettingsMapper dataManagerSettingsMapper;
    private ConfigurationManager manager;
    private ApplicationConfiguration configuration;
    /**
     * Built once in init and keyed by country code; lookups hand it to
     * manager.getUpdatedDictionaries rather than returning it directly.
     */
    private Map<String, List<Dictionary>> dictionaryMap;

    /**
     * Maximum number of items geocodeMultiple and reverseGeocodeMultiple process per call.
     */
    private int batchSize = DEFAULT_BATCH_SIZE;

    /**
     * Construct instance and init using DEFAULT configuration.
     *
     * @throws GeocodingException - if initialization fails.
     */
    public GeocoderImpl() throws GeocodingException {
        // A null preferences argument makes the main constructor use a default
        // GeocoderPreferences.
        this(new ConfigurationBuilder().build(), null);
    }

    /**
     * Construct instance and init using SPECIFIED configuration.
     *
     * @throws GeocodingException - if initialization fails.
     */
    public GeocoderImpl(GeocodingConfiguration config) throws GeocodingException {
        this(config, null);
    }

    /**
     * Construct instance and init using SPECIFIED configuration and preferences.
     *
     * @throws GeocodingException - if initialization fails.
     */
    public GeocoderImpl(GeocodingConfiguration config, Preferences preferences)
            throws GeocodingException {
        // Preferences must be assigned before init, because init passes this.preferences to the
        // ConfigurationManager and the PooledGeocoder.
        if (preferences == null) {
            this.preferences = new GeocoderPreferences();
        } else {
            this.preferences = new GeocoderPreferences(preferences);
        }

        init(config);
    }

    /**
     * Prepare the Geocoder for transactions using the given configuration.
     */
    private void init(GeocodingConfiguration config) throws GeocodingException {
        // The order of steps matters: the mapper must exist before the manager, the manager before
        // the InternalGeocoder, and both geocoders before buildDictionaryMap.
        configuration = GeocodeUtils.resolveConfiguration(config);
        // Kept so that any failure while reading or parsing the setting leaves the batch size
        // where it was.
        int oldSize = batchSize;
        try {
            // Example: "250" gives 250; "0" or "-5" is reset to 100; "abc" throws
            // NumberFormatException and a non-String value throws ClassCastException, both caught
            // below so the previous size is kept.
            String val = (String) config.getConfig("MAXIMUM_BATCH_SIZE");
            if (StringUtils.isNotEmpty(val)) {
                batchSize = Integer.parseInt(val);
            }
            if (batchSize < 1) {
                logger.debug("Invalid batch size, batch set to " + DEFAULT_BATCH_SIZE);
                batchSize = DEFAULT_BATCH_SIZE;
            }
        } catch (Exception e) {
            logger.debug("Exception while fetching Batch Size, batch size not changed", e);
            batchSize = oldSize;
        }

        // The mapper is initialised from the raw configuration before anything asks it which
        // countries are configured.
        dataManagerSettingsMapper = new DataManagerSettingsMapper();
        dataManagerSettingsMapper.init(config);

        manager = new ConfigurationManager(configuration, config, dataManagerSettingsMapper, preferences);

        // Setup each of the geocoders
        initGeocoders(dataManagerSettingsMapper, config);

        // Transparently use comparator for merging response candidates
        comparator = new UsaToInternationalCandidateComparator(dataManagerSettingsMapper.getConfiguredCountries());

        // With a single primary country, geocodeInternal fills a blank input country with this
        // value.
        if (dataManagerSettingsMapper.getConfiguredPrimaryCountries().size() == 1) {
            defaultCountry = dataManagerSettingsMapper.getConfiguredPrimaryCountries().iterator().next();
        }

        // Runs last because it queries the geocoders created above for their dictionaries.
        dictionaryMap = buildDictionaryMap();
    }

    /**
     * Builds the pooled USA geocoder when USA is configured and the InternalGeocoder when any
     * other primary country is, so both may be created in one setup; the local configuration
     * variable shadows the field.
     */
    private void initGeocoders(DataManagerSettingsMapper mapper, GeocodingConfiguration config)
            throws GeocodingException {
        ApplicationConfiguration configuration = GeocodeUtils.resolveConfiguration(config);

        if (mapper.isCountryConfigured("USA")) {
            // Uses the factory-level preferences, so the pool shares one preference set across
            // requests.
            geocoderGeoStan = new PooledGeocoder(preferences, config, new GeocoderFactoryImpl());
        }

        if (isCountryConfiguredOtherThanUSA(mapper)) {
            internalGeocoder = new InternalGeocoder(configuration, manager);
            // Initialised from the field dataManagerSettingsMapper, which init has already set to
            // the same object passed here as mapper.
            internalGeocoder.init(dataManagerSettingsMapper);
        }
    }

    /**
     * Builds a country-to-dictionaries map: the USA entry comes from the USA geocoder, and each
     * primary country's entry from the international geocoder. Countries whose list is empty get
     * no key, so later lookups see them as absent rather than empty.
     */
    private Map<String, List<Dictionary>> buildDictionaryMap() throws GeocodingException {
        Map<String, List<Dictionary>> dictionaries = new HashMap<>();

        if (geocoderGeoStan != null) {
            geocoderGeoStan.getConfiguredDictionaries();
            if (geocoderGeoStan.getConfiguredDictionaries().size() > 0) {
                dictionaries.put("USA",
                        geocoderGeoStan.getConfiguredDictionaries());
            }
        }

        if (internalGeocoder != null) {
            for (String country : dataManagerSettingsMapper.getConfiguredPrimaryCountries()) {
                List<Dictionary> dictionaryList =
                        this.internalGeocoder.getConfiguredDictionaries(country);
                if (dictionaryList.size() > 0) {
                    dictionaries.put(country, dictionaryList);
                }
            }
        }
        return dictionaries;
    }

    /**
     * Returns true as soon as one primary country differs from the exact string "USA"; a null
     * country set returns false, so no InternalGeocoder is built.
     */
    private boolean isCountryConfiguredOtherThanUSA(DataManagerSettingsMapper mapper) {
        if (mapper.getConfiguredPrimaryCountries() == null) {
            return false;
        }
        for (String country : mapper.getConfiguredPrimaryCountries()) {
            if (!"USA".equals(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Perform the geocoding operation on a given Address, using global or local preferences.
     */
    @Override
    public Response geocode(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        // A null address leaves local null, and geocodeInternal then returns an empty response
        // rather than throwing.
        Address local = null;
        String country = null;
        if (address != null) {
            // Country updates during processing are made on local, a new GeocodeAddress, not on
            // the caller's address object.
            local = new GeocodeAddress(address);

            // The ISO3 code is resolved from the address fields through the manager and may be
            // null or empty when it cannot be detected.
            country = address != null ? manager.getISO3Country(manager.addressToMap(address)) : null;
            // set the country, as some parts of the processing rely on the property
            local.setCountry(country);
        }

        // Preferences are taken from the request if given, otherwise from the factory, and then
        // overridden for the resolved country.
        Preferences requestPreferences = resolveRequestPreferences(preferences, country);
        // A missing geocode type defaults to ADDRESS.
        type = (type == null) ? GeocodeType.ADDRESS : type;
        Response response = geocodeInternal(type, local, requestPreferences);

        if (response != null && requestPreferences != null) {
            // Restore the original country which is internally overridden
            requestPreferences.getCustomPreferences().put(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY, country);
            // Metadata must be attached before clearInternalSettings, which deletes the key the
            // calculators depend on.
            attachAdditionalMetaData(response, requestPreferences, type);
            clearInternalSettings(response, requestPreferences);
        }
        return response;
    }

    /**
     * Perform the geocoding operation on a given Address, using global or local preferences.
     */
    public Response geocodeInternal(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        // A null address yields an empty response with no candidates.
        if (address == null) {
            return new GeocoderResponse(new IntermediateGeocoderResponse());
        }

        // Records the country as given, before the default-country, CASS and world-fallback steps
        // below replace it.
        preferences.addCustomPreference(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY, address.getCountry());

        // Example: if the only configured primary country is CAN, a blank input country becomes
        // CAN here.
        if (StringUtils.isEmpty(address.getCountry())
                && dataManagerSettingsMapper.getConfiguredPrimaryCountries().size() == 1) {
            address.setCountry(defaultCountry);
        }

        // MatchMode is CASS? Require address to be USA!
        address.setCountry(getCountryFromMatchMode(address.getCountry(), preferences));

        // Check for a single line geocode, and if so, handle it
        if (StringUtils.isEmpty(address.getCountry())) {
            // A still-blank country means the country is detected from the address fields alone; a
            // null result means no country was detected or no engine could take it, and processing
            // continues.
            Response response = singleLineGeocode(type, address, preferences);

            if (response != null) {
                return response;
            } else { // Ensure the address country is not null for further processing.
                // With an empty country, getCountryWithWorldFallback skips the configured-country
                // check; unless SEARCH_WORLD_PLACES forces the world code, the address reaches
                // geocodeNoCountry unless inCountry matches the empty value to USA.
                address.setCountry("");
            }
        }

        // Country can be updated for processing based on world fallback
        String country = getCountryWithWorldFallback(address.getCountry(), preferences);
        // Must run before setCountry, because it reads the address's current country to store it
        // as ALTERNATE_COUNTRY when the world code replaces it.
        trackOriginalCountry(address, country);
        address.setCountry(country);

        Response response = null;

        // USA? Use the USA Geocoding Engine
        if (dataManagerSettingsMapper.inCountry("USA",
                address.getCountry())) {
            response = handleUsa(type, address, preferences);
        } else if (StringUtils.isEmpty(address.getCountry())) {
            response = geocodeNoCountry(type, address, preferences);
        } else { // International Place Names
            response = handleNonUsa(type, address, preferences);
        }

        return response;
    }

    /**
     * Detects the country from the address fields through the manager. USA is used only when
     * inCountry matches and USA is configured; otherwise the InternalGeocoder is used if present.
     * It returns null when no country is found or no engine applies, so the caller falls through
     * to its own routing.
     */
    private Response singleLineGeocode(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        Response response = null;
        // Single line geocode - by detecting country from the address fields supplied
        String country = manager.getISO3Country(manager.addressToMap(address));
        if (StringUtils.isNotEmpty(country)) {
            if (dataManagerSettingsMapper.inCountry("USA",
                    country) && dataManagerSettingsMapper.isCountryConfigured(
                    "USA")) {
                response = handleUsa(type, address, preferences);
            } else {
                if (internalGeocoder != null) {
                    response = internalGeocoder.geocode(type, address, preferences);
                }
            }
        }
        return response;
    }

    /**
     * Attach any additional data to the response, like match score, location type, match type.
     *
     * This is a standard geocoding response piece
     *
     * @throws GeocodingException
     */
    protected void attachAdditionalMetaData(Response response,
            Preferences preferences, GeocodeType type) throws GeocodingException {
        // Each candidate gets fresh calculators in a fixed order: match score (given the whole
        // response and type), location type, match type, then address lines. A confidence value is
        // added only when the VALIDATION_CONFIDENCE custom preference is true, and that step calls
        // getCapabilities once per candidate for the candidate's country.
        if (response != null && response.getCandidates() != null) {
            for (Candidate candidate : response.getCandidates()) {
                (new MatchScoreCalculator(response, type)).apply(candidate, preferences);
                (new LocationTypeCalculator()).apply(candidate, preferences);
                (new MatchTypeCalculator()).apply(candidate, preferences);
                (new AddressLinesCreator()).apply(candidate, preferences);
                if (GeocodeUtils.getCustomPreferenceBoolean(ConfidenceCalculator.VALIDATION_CONFIDENCE, preferences)) {
                    (new ConfidenceCalculator(response.getCustomValues(),
                            getCapabilities(candidate.getCountry())))
                            .apply(candidate, preferences);
                }
            }
        }
    }

    /**
     * Pass the call to the USA Geocode module.
     */
    protected Response handleUsa(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        // The public USA path always allows the world fallback; only geocodeNoCountry disables it.
        return handleUsaWithWorldFallback(type, address, preferences, true);
    }

    /**
     * A missing USA engine returns an empty response at once, skipping world fallback even when it
     * is allowed. Otherwise a response with matches is returned, and failing that a non-null world
     * response is returned even when it has zero matches. Every exit after the engine call removes
     * INTERNAL_INPUT_COUNTRY from the preferences.
     */
    protected Response handleUsaWithWorldFallback(GeocodeType type, Address address,
            Preferences preferences, boolean allowWorldFallback)
            throws GeocodingException {
        if (geocoderGeoStan == null) {
            return new GeocoderResponse(new IntermediateGeocoderResponse());
        }
        Response response;
        response = geocoderGeoStan.geocode(type, address, preferences);

        // fall back to world if we have no results and we are allowed to
        if (response != null && response.getTotalMatches() > 0) {
            if (preferences != null && preferences.getCustomPreferences() != null) {
                preferences.getCustomPreferences().remove(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY);
            }
            return response;
        }
        // geocodeWorld changes the address country to the world code and records the original in
        // ALTERNATE_COUNTRY before it geocodes.
        if (shouldFallbackToWorld(preferences) && allowWorldFallback) {
            Response worldResponse = geocodeWorld(type, address, preferences);
            if (worldResponse != null) {
                if (preferences != null && preferences.getCustomPreferences() != null) {
                    preferences.getCustomPreferences().remove(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY);
                }
                return worldResponse;
            }
        }

        if (preferences != null && preferences.getCustomPreferences() != null) {
            preferences.getCustomPreferences().remove(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY);
        }

        return response;
    }

    /**
     * Pass the call to the International Geocode module.
     *
     * @param type
     * @param address
     * @param preferences
     */
    protected Response handleNonUsa(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        // The configured-country check upper-cases the address country, so "fra" and "FRA" match
        // the same entry; an unconfigured country is handled exactly like a blank one.
        Set<String> availableCountries = dataManagerSettingsMapper.getConfiguredCountries();
        if (!availableCountries.contains(address.getCountry().toUpperCase())) {
            // country not configured, handle as if no country was given
            return geocodeNoCountry(type, address, preferences);
        }
        if (internalGeocoder != null) {
            Response response;
            response = internalGeocoder.geocode(type, address, preferences);

            // World fallback is skipped when the country already is the world code, so the world
            // data is not searched twice.
            if (response != null && response.getTotalMatches() > 0) {
                return response;
            } else if (shouldFallbackToWorld(preferences) && !ISO3_WORLD.equals(address.getCountry())) {
                // returns immediately if result is not null
                Response worldResponse = geocodeWorld(type, address, preferences);
                if (worldResponse != null) {
                    return worldResponse;
                }
            }

            // May be null or a response with zero matches; geocode passes it on as it is.
            return response;
        } else {
            // Reached for a configured country when no international geocoder exists.
            throw new GeocodingException("Data not available",
                    ExceptionCode.COUNTRY_NOT_SUPPORTED);
        }
    }

    /**
     * Parsed-input values are removed unless the preferences set RETURN_PARSED_INPUT to a true
     * value. Example: "TRUE" keeps them, while a missing value, "yes" or null preferences removes
     * them; INTERNAL_INPUT_COUNTRY is always removed when custom preferences exist.
     */
    private void clearInternalSettings(Response response, Preferences preferences) {
        boolean clearParsedInput = preferences == null;
        if (preferences != null) {
            if (preferences.getCustomPreferences() != null) {
                preferences.getCustomPreferences().remove(MatchScoreCalculator.INTERNAL_INPUT_COUNTRY);
            }
            if (preferences.getCustomPreferences() != null) {
                String check = preferences.getCustomPreferences().get("RETURN_PARSED_INPUT");

                clearParsedInput = check == null || !Boolean.valueOf(check.toLowerCase());
            }
        }
        // clear parsed input data if not requested in preferences
        if (clearParsedInput && response != null && !response.getCustomValues().isEmpty()) {
            response.getCustomValues().remove("PARSED_INPUT_POST_CODE_1");
            response.getCustomValues().remove("PARSED_INPUT_POST_CODE_2");
            response.getCustomValues().remove("PARSED_INPUT_ADDRESS_NUMBER");
            response.getCustomValues().remove("PARSED_INPUT_STREET_NAME");
            response.getCustomValues().remove("PARSED_INPUT_STREET_PRE_TYPE");
            response.getCustomValues().remove("PARSED_INPUT_STREET_POST_TYPE");
            response.getCustomValues().remove("PARSED_INPUT_STREET_POST_DIRECTIONAL");
            response.getCustomValues().remove("PARSED_INPUT_STREET_PRE_DIRECTIONAL");
            response.getCustomValues().remove("PARSED_INPUT_AREA_NAME_1");
            response.getCustomValues().remove("PARSED_INPUT_AREA_NAME_2");
            response.getCustomValues().remove("PARSED_INPUT_AREA_NAME_3");
            response.getCustomValues().remove("PARSED_INPUT_AREA_NAME_4");
            response.getCustomValues().remove("PARSED_INPUT_PLACE_NAME");
            response.getCustomValues().remove("PARSED_INPUT_UNIT_VALUE");
            response.getCustomValues().remove("PARSED_INPUT_UNIT_TYPE");
            response.getCustomValues().remove("PARSED_INPUT_INTERSECTING_STREET");
            response.getCustomValues().remove("PARSED_INPUT_COUNTRY");
            response.getCustomValues().remove("PARSED_INPUT_GENERIC_FIELD_1");
            response.getCustomValues().remove("PARSED_INPUT_GENERIC_FIELD_2");
            response.getCustomValues().remove("PARSED_INPUT_GENERIC_FIELD_3");
            response.getCustomValues().remove("PARSED_INPUT_GENERIC_FIELD_4");
        }
    }

    /**
     *
     * If the international geocoder is available, geocode the address against the world
     *
     * @param type
     * @param address
     * @param preferences
     */
    private Response geocodeWorld(GeocodeType type, Address address, Preferences preferences)
            throws GeocodingException {
        // Mutates the address: it stores the previous country as ALTERNATE_COUNTRY and sets the
        // world code. A null return when no international geocoder exists tells callers there is
        // no world result.
        if (internalGeocoder != null) {
            trackOriginalCountry(address, ISO3_WORLD);
            address.setCountry(ISO3_WORLD);
            return internalGeocoder.geocode(type, address, preferences);
        }
        return null;
    }

    /**
     * Perform the geocoding operation on a collection of Addresses, using global or local
     * preferences.
     */
    public List<Response> geocodeMultiple(GeocodeType type, List<Address> addressList,
            Preferences preferences) throws GeocodingException {
        // A null list yields an empty result. Otherwise the result has one response per processed
        // address in input order, because a GeocodingException becomes an ERROR response instead
        // of a gap. Example: batchSize 100 and 150 addresses give 100 responses plus one
        // batch-size error, 101 in all.
        List<Response> responseList = new ArrayList<>();
        if (addressList == null) {
            return responseList;
        }

        boolean requestExceededBatchSize = addressList.size() > batchSize;

        if (requestExceededBatchSize) {
            // subList is a view of the first batchSize elements; the extra addresses are not
            // geocoded.
            addressList = addressList.subList(0, batchSize);
        }

        for (Address address : addressList) {
            try {
                responseList.add(geocode(type, address, preferences));
            } catch (GeocodingException ex) {
                // A geocode exception should never return NULL geocodes!
                Response errResp = new GeocoderResponse(new IntermediateGeocoderResponse());

                errResp.getCustomValues().put("ERROR",
                        ERROR_PREFIX_EXCEPTION + ex.getLocalizedMessage());
                responseList.add(errResp);
            }
        }

        if (requestExceededBatchSize) {
            Response errResp = new GeocoderResponse(new IntermediateGeocoderResponse());

            errResp.getCustomValues().put("ERROR", ERROR_BATCH_SIZE_EXCEEDED);
            responseList.add(errResp);
        }

        return responseList;
    }

    /**
     * Perform the reverse geocoding operation on a given Point, using global or local preferences.
     */
    public Response reverseGeocode(double x, double y, String csys,
            String country, Preferences preferences)
            throws GeocodingException {
        // Builds a point from the coordinates and coordinate system name, then uses the point
        // overload.
        return reverseGeocode(
                GeocodeUtils.getPointFromXY(x, y, csys), country, preferences);
    }

    /**
     * Perform the reverse geocoding operation on a given Point, using global or local preferences.
     */
    @Override
    public Response reverseGeocode(IPoint point, String country, Preferences fromRequest)
            throws GeocodingException {
        // A null point yields an empty response.
        if (point == null) {
            return new GeocoderResponse(new IntermediateGeocoderResponse());
        }
        Preferences preferences = resolveRequestPreferences(fromRequest, country);

        // SEARCH_WORLD_PLACES set to true, with world data configured, replaces any requested
        // country with the world code.
        if (mustFallbackToWorld(preferences)) {
            country = ISO3_WORLD;
        }

        // The literal text "null" in any case, or a blank string, counts as no country.
        if (country != null
                && ("null".equalsIgnoreCase(country) || country.trim().length() == 0)) {
            country = null;
        }

        // The normalised ISO3 code may still be empty, which triggers the USA-envelope test below.
        country = manager.getISO3Country(country);

        // If the country is empty, but the point is in the USA, then try the USA first as usual.
        if (StringUtils.isEmpty(country)) {
            // The point is converted to the default coordinate system only to test the envelope
            // and to query the USA engine; later steps use the original point. When this USA
            // attempt finds no candidates, the still-empty country continues below.
            IPoint xformDest = GeocodeUtils
                    .convertCoordSys(point, GeocodeUtils.DEFAULT_CSYS_NAME);
            if (USA_ENVELOPE.contains(xformDest.getDirectPosition())) {
                Response response = getGeocoderResponse(preferences,
                        "USA", xformDest);
                if (response != null && !response.getCandidates().isEmpty()) {
                    return response;
                }
            }
        }
        Response rsLocal = null;
        // For USA, world fallback requires an international geocoder, configured world data, and
        // world, postal or geographic fallback enabled; otherwise the USA response is returned
        // even when it is empty.
        if (dataManagerSettingsMapper.inCountry("USA", country)) {
            rsLocal = getGeocoderResponse(preferences, "USA",
                    point);

            // reverts to worldwide
            if ((rsLocal == null || rsLocal.getTotalMatches() == 0)
                    && internalGeocoder != null
                    && dataManagerSettingsMapper.isCountryConfigured(ISO3_WORLD)
                    && (shouldFallbackToWorld(preferences) || preferences.isFallbackToPostal()
                            || preferences.isFallbackToGeographic())) {
                return internalGeocoder.reverseGeocode(point, ISO3_WORLD, preferences);
            }
        } else // International Place Names
        {
            if (internalGeocoder != null) {
                boolean isConfigured = dataManagerSettingsMapper.isCountryConfigured(country);
                // An empty country is passed to the international geocoder as well, leaving
                // country choice to that engine.
                if (isConfigured || StringUtils.isEmpty(country)) {
                    rsLocal = internalGeocoder.reverseGeocode(point, country, preferences);
                }

                // reverts to worldwide
                if (!ISO3_WORLD.equalsIgnoreCase(country)
                        && (rsLocal == null || rsLocal.getTotalMatches() == 0)
                        && (shouldFallbackToWorld(preferences) || preferences.isFallbackToGeographic()
                                || preferences.isFallbackToPostal())) {
                    rsLocal = internalGeocoder.reverseGeocode(point, ISO3_WORLD, preferences);
                }
                // If neither call ran or both returned null, the international geocoder is still
                // asked with the given country, leaving the outcome for an unconfigured country to
                // that engine.
                if (rsLocal == null) {
                    rsLocal = internalGeocoder.reverseGeocode(point, country, preferences);
                }
            }
        }

        // Throws only when neither engine exists; the caller never receives a null response.
        if (rsLocal == null && internalGeocoder == null && geocoderGeoStan == null) {
            throw new GeocodingException("Data not available",
                    ExceptionCode.COUNTRY_NOT_SUPPORTED);
        }

        if (rsLocal == null) {
            return new GeocoderResponse(new IntermediateGeocoderResponse());
        }

        return rsLocal;
    }

    /**
     * The country argument is passed to the USA engine unchanged; a missing USA engine gives an
     * empty response, which has no candidates.
     */
    private Response getGeocoderResponse(Preferences preferences, String country,
            IPoint xformDest) throws GeocodingException {
        if (geocoderGeoStan == null) {
            return new GeocoderResponse(new IntermediateGeocoderResponse());
        }
        return geocoderGeoStan.reverseGeocode(xformDest, country, preferences);
    }

    /**
     * Perform the geocoding operation on a collection of Points, using global or local preferences.
     */
    public List<Response> reverseGeocodeMultiple(List<Points> locationList, Preferences preferences)
            throws GeocodingException {
        // Follows the same batch rules as geocodeMultiple: at most batchSize points are processed,
        // a trailing ERROR response marks truncation, and a GeocodingException becomes an ERROR
        // response. A null entry gets an empty response with no error value.
        List<Response> responseList = new ArrayList<>();
        if (locationList == null) {
            return responseList;
        }

        boolean requestExceededBatchSize = locationList.size() > batchSize;

        if (requestExceededBatchSize) {
            locationList = locationList.subList(0, batchSize);
        }

        for (Points location : locationList) {
            if (location == null) {
                responseList.add(new GeocoderResponse(new IntermediateGeocoderResponse()));
                continue;
            }

            try {
                responseList.add(reverseGeocode(location.getPoint(), location.getCountry(),
                        preferences));
            } catch (GeocodingException ex) {
                // A geocode exception should never return NULL geocodes!
                Response errResp = new GeocoderResponse(new IntermediateGeocoderResponse());

                errResp.getCustomValues().put("ERROR",
                        ERROR_PREFIX_EXCEPTION + ex.getLocalizedMessage());
                responseList.add(errResp);
            }
        }

        if (requestExceededBatchSize) {
            Response errResp = new GeocoderResponse(new IntermediateGeocoderResponse());

            errResp.getCustomValues().put("ERROR", ERROR_BATCH_SIZE_EXCEEDED);
            responseList.add(errResp);
        }

        return responseList;
    }

    public List<Dictionary> getConfiguredDictionaries(String country)
            throws GeocodingException {
        // A null country returns the dictionaries of every country the manager knows; otherwise
        // the code is normalised to ISO3 and upper-cased before the manager merges it with
        // dictionaryMap.
        if (country == null) {
            return getConfiguredDictionaries();
        }
        country = manager.getISO3Country(country);
        return manager.getUpdatedDictionaries(country.toUpperCase(), dictionaryMap);
    }

    @Override
    public List<Dictionary> getConfiguredDictionaries() throws GeocodingException {
        // Concatenates the per-country lists; each key goes back through the single-country
        // overload, so it is normalised and merged again.
        List<Dictionary> dictionaries = new ArrayList<>();
        for (String country : manager.getDictionaryMap().keySet()) {
            dictionaries.addAll(getConfiguredDictionaries(country));
        }
        return dictionaries;
    }

    public CapabilitiesResponse getCapabilities() throws GeocodingException {
        // The local map shadows the field; it holds, for each primary country, the manager's
        // updated dictionaries, and is passed on with null country and operation.
        Map<String, List<Dictionary>> dictionaryMap = new HashMap<>();
        for (String country : dataManagerSettingsMapper.getConfiguredPrimaryCountries()) {
            dictionaryMap.put(country, manager.getUpdatedDictionaries(country, this.dictionaryMap));
        }

        return new GeocodeCapabilitiesResponse(new IntermediateCapabilitiesResponse(
                internalGeocoder, null, null, preferences, manager, dictionaryMap));
    }

    public CapabilitiesResponse getCapabilities(String country, String operation)
            throws GeocodingException {
        // Only the normalised country and its dictionaries are put in the response.
        country = manager.getISO3Country(country);

        return new GeocodeCapabilitiesResponse(new IntermediateCapabilitiesResponse(
                internalGeocoder, country, operation, preferences, manager,
                Collections.singletonMap(country,
                        manager.getUpdatedDictionaries(country, this.dictionaryMap))));
    }

    /**
     * Same as the two-argument form with a null operation; attachAdditionalMetaData calls it once
     * per candidate.
     */
    public CapabilitiesResponse getCapabilities(String country) throws GeocodingException {
        country = manager.getISO3Country(country);
        return new GeocodeCapabilitiesResponse(new IntermediateCapabilitiesResponse(
                internalGeocoder, country, null, preferences, manager,
                Collections.singletonMap(country,
                        manager.getUpdatedDictionaries(country, this.dictionaryMap))));
    }

    /**
     * Defaults to whether world data is configured. A non-empty FALLBACK_TO_WORLD can turn
     * fallback off but cannot turn it on without world data. Example: world configured and "false"
     * gives false; "yes" parses as false; world not configured and "true" gives false.
     */
    private boolean shouldFallbackToWorld(Preferences preferences) {
        boolean shouldFallbackToWorld = dataManagerSettingsMapper.isCountryConfigured(ISO3_WORLD);
        if (null != preferences) {
            Map<String, String> customOptions = preferences.getCustomPreferences();
            if (null != customOptions) {
                String val = customOptions.get("FALLBACK_TO_WORLD");
                if (StringUtils.isNotEmpty(val)) {
                    shouldFallbackToWorld = dataManagerSettingsMapper
                            .isCountryConfigured(ISO3_WORLD) && Boolean.parseBoolean(val);
                }
            }
        }
        return shouldFallbackToWorld;
    }

    /**
     * Unlike shouldFallbackToWorld, this defaults to false and is true only when world data is
     * configured and SEARCH_WORLD_PLACES equals "true" ignoring case.
     */
    private boolean mustFallbackToWorld(Preferences preferences) {
        boolean shouldFallbackToWorld = false;
        if (null != preferences) {
            Map<String, String> customOptions = preferences.getCustomPreferences();
            if (null != customOptions) {
                shouldFallbackToWorld = dataManagerSettingsMapper.isCountryConfigured(ISO3_WORLD)
                        && "true".equalsIgnoreCase(customOptions.get("SEARCH_WORLD_PLACES"));
            }
        }
        return shouldFallbackToWorld;
    }

    /**
     * Forced world search wins first; an empty country is returned unchanged. USA counts as
     * configured when the USA engine exists, and other countries are checked with the mapper.
     * Example: "FRA" not configured, with world data and no FALLBACK_TO_WORLD preference, becomes
     * the world code.
     */
    private String getCountryWithWorldFallback(String country, Preferences preferences) {
        if (mustFallbackToWorld(preferences)) {
            return ISO3_WORLD;
        }

        if (StringUtils.isNotEmpty(country)) {
            // If the country is not configured, but world fallback is enabled, the world will be
            // returned.
            boolean isCountryConfigured;
            if ("USA".equalsIgnoreCase(country)) {
                isCountryConfigured = geocoderGeoStan != null;
            } else {
                isCountryConfigured = dataManagerSettingsMapper.isCountryConfigured(country);
            }

            if (!isCountryConfigured && shouldFallbackToWorld(preferences)) {
                country = ISO3_WORLD;
            }
        }

        return country;
    }

    /**
     * Acts only when the new country is the world code and the current one is not, so a later
     * world switch keeps the first stored country. The stored value may be empty or null, and a
     * custom-field map is created when the address has none.
     */
    protected void trackOriginalCountry(Address address, String country) {
        if (ISO3_WORLD.equals(country) && !ISO3_WORLD.equals(address.getCountry())) {
            Map<String, String> customFields = address.getCustomFields() != null ? address
                    .getCustomFields() : new HashMap<>();
            customFields.put("ALTERNATE_COUNTRY", address.getCountry());
            address.setCustomFields(customFields);
        }
    }

    /**
     * Allow for a blank or unavailable country by processing against USA and the international
     * geocoder, merging the candidates of both when each returns some.
     */
    protected Response geocodeNoCountry(GeocodeType type, Address address,
            Preferences preferences) throws GeocodingException {
        // Remembers whether the caller gave preferences, because country overrides are applied to
        // the settings only in that case.
        boolean noInputPrefs = preferences == null;
        if (noInputPrefs) {
            preferences = new GeocoderPreferences();
        }

        // Every engine call below uses this working copy with postal fallback off;
        // shouldFallbackToWorld at the end of the settings branch still reads the original
        // preferences.
        Preferences workingPreferences = new GeocoderPreferences(preferences);
        workingPreferences.setFallbackToPostal(false);

        if (internalGeocoder != null) {
            // CORE_SETTINGS properties drive the multi-country rules, optionally adjusted by the
            // request's custom preferences.
            Properties properties =
                    dataManagerSettingsMapper.getCountryPropMap().get(
                            "CORE_SETTINGS");
            MultiCountryBasicSettings settings = new MultiCountryBasicSettings(properties);

            if (!noInputPrefs) {
                settings.adjustForOverrides(workingPreferences.getCustomPreferences());
            }

            // With country fallback disabled, the result comes from the default-country rules. A
            // blank country with replacement on, or any country with
            // useDefaultForAnyUnavailableCountry on, goes to the default country's engine.
            // Otherwise a recognised ISO3 country goes to the international geocoder, then world
            // fallback applies, and failing both an empty response is returned.
            if (!settings.isCountryFallbackEnabled()) {
                String defaultCountryCode = settings.getDefaultGeocoderCountryCode();
                if (StringUtils.isEmpty(address.getCountry())) {
                    if (settings.isReplaceNullInputCountryWithDefault()) {
                        if ("USA".equalsIgnoreCase(defaultCountryCode)) {
                            return handleUsa(type, address, workingPreferences);
                        }
                        return internalGeocoder.geocode(type, address, workingPreferences);
                    }
                } else if (settings.isUseDefaultForAnyUnavailableCountry()) {
                    if ("USA".equalsIgnoreCase(defaultCountryCode)) {
                        return handleUsa(type, address, workingPreferences);
                    }
                    return internalGeocoder.geocode(type, address, workingPreferences);
                }

                if (manager.isISO3Country(address.getCountry())) {
                    return internalGeocoder.geocode(type, address, workingPreferences);
                }

                if (shouldFallbackToWorld(preferences)) {
                    address.setCountry(ISO3_WORLD);
                    return internalGeocoder.geocode(type, address, workingPreferences);
                }
                return new GeocoderResponse(new IntermediateGeocoderResponse());
            }
            // USA is excluded, so only the international geocoder is used
            if (settings.getExcludedCountriesSet()
                    .contains("USA")) {
                return internalGeocoder.geocode(type, address, workingPreferences);
            }
        } else {
            // Without an international geocoder, CORE_SETTINGS must set COUNTRY_FALLBACK_ENABLED
            // to "true" (default "false"); without CORE_SETTINGS the country itself must be
            // configured. Either failure throws.
            Properties properties =
                    dataManagerSettingsMapper.getCountryPropMap().get(
                            "CORE_SETTINGS");

            if (properties != null) {
                boolean countryFallbackEnabled =
                        "true".equalsIgnoreCase(properties.getProperty("COUNTRY_FALLBACK_ENABLED",
                                "false"));

                if (!countryFallbackEnabled) {
                    throw new GeocodingException("Data not available",
                            ExceptionCode.COUNTRY_NOT_SUPPORTED);
                }
            } else if (!dataManagerSettingsMapper.isCountryConfigured(address.getCountry())) {
                throw new GeocodingException("Data not available",
                        ExceptionCode.COUNTRY_NOT_SUPPORTED);
            }
        }

        // World fallback is disabled for this USA pass so the world search happens at most once,
        // at the end of this method.
        Response usaResponse = handleUsaWithWorldFallback(type, address, workingPreferences, false);

        if (usaResponse != null) {
            // USA candidates found (or no international geocoder): merge with international ones
            if ((usaResponse.getCandidates().size() != 0) || (internalGeocoder == null)) {
                workingPreferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn()
                        .add(FROM_WORLD_FALLBACK);

                Response intlResponse = null;
                if (internalGeocoder != null) {
                    intlResponse = internalGeocoder.geocode(type, address, workingPreferences);
                }
                if ((intlResponse != null) && (intlResponse.getCandidates().size() != 0)) {
                    return mergeAllCandidates(usaResponse, intlResponse, workingPreferences);
                }

                return usaResponse;
            }
        }

        // Now fallback to world
        workingPreferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn()
                .add(FROM_WORLD_FALLBACK);

        // Reached when the USA pass gave no candidates and an international geocoder exists; its
        // answer is returned as it is.
        return internalGeocoder.geocode(type, address, workingPreferences);
    }

    /**
     * Both responses must hold at least one candidate, since each first candidate is read
     * directly. Candidates are merged like sorted lists, with ties going to the international
     * side. A negative maximum means no limit, and zero yields an empty list.
     */
    protected Response mergeAllCandidates(Response usaCandidateResponse,
            Response intlCandidateResponse,
            Preferences preferences) throws GeocodingException {
        Candidate usaCand = usaCandidateResponse.getCandidates().get(0);
        Candidate intlCand = intlCandidateResponse.getCandidates().get(0);
        int totalSize = preferences.getMaxReturnedCandidates();

        // Only one candidate requested: return the response whose first candidate ranks better
        if (totalSize == 1) {
            if (comparator.compare(usaCand, intlCand) >= 0) {
                return intlCandidateResponse;
            }
            return usaCandidateResponse;
        }

        int intlIndex = 0;
        int usaIndex = 0;

        ArrayList<Candidate> mergedList = new ArrayList<>();
        while (intlIndex < intlCandidateResponse.getCandidates().size()
                && (totalSize < 0 || mergedList.size() < totalSize)) {
            // Example with no limit: USA [u1, u2], international [i1]; u1 ranks first, then i1 is
            // taken, the international side is exhausted and the loop breaks, and the tail loop
            // appends u2.
            if (comparator.compare(usaCand, intlCand) >= 0) {
                mergedList.add(intlCand);
                intlIndex++;
                if (intlIndex == intlCandidateResponse.getCandidates().size()) {
                    break;
                }
                intlCand = intlCandidateResponse.getCandidates().get(intlIndex);
            } else {
                mergedList.add(usaCand);
                usaIndex++;
                if (usaIndex == usaCandidateResponse.getCandidates().size()) {
                    break;
                }
                usaCand = usaCandidateResponse.getCandidates().get(usaIndex);
            }
        }

        // one is exhausted, throw the rest of the other
        while (totalSize < 0 || mergedList.size() < totalSize) {
            if (usaIndex < usaCandidateResponse.getCandidates().size()) {
                mergedList.add(usaCandidateResponse.getCandidates().get(usaIndex));
                usaIndex++;
            } else if (intlIndex < intlCandidateResponse.getCandidates().size()) {
                mergedList.add(intlCandidateResponse.getCandidates().get(intlIndex));
                intlIndex++;
            } else {
                break;
            }
        }

        IntermediateGeocoderResponse response = new IntermediateGeocoderResponse();
        response.setCandidates(mergedList);
        // Totals are summed from both responses even when the merged list was cut to the limit.
        response.setTotalMatches(usaCandidateResponse.getTotalMatches()
                + intlCandidateResponse.getTotalMatches());
        response.setTotalPossibleCandidates(usaCandidateResponse.getTotalPossibleCandidates()
                + intlCandidateResponse.getTotalPossibleCandidates());
        return new GeocoderResponse(response);
    }

    public InternalGeocoder getInternalGeocoder() {
        return internalGeocoder;
    }

    @Override
    public Response keyLookup(KeyType type, Key key, Preferences preferences)
            throws GeocodingException {
        // A null key returns an empty response. The normalised ISO3 country is written back onto
        // the caller's key, and USA goes to the USA engine while every other country, including an
        // empty one, goes to the international engine.
        Response response = new GeocoderResponse(new IntermediateGeocoderResponse());
        if (key != null) {
            String country = manager.getISO3Country(key.getCountry());
            key.setCountry(country);
            if (!StringUtils.isEmpty(country) && country.equalsIgnoreCase("USA")) {
                if (geocoderGeoStan == null) {
                    throw new GeocodingException("Data not available",
                            ExceptionCode.COUNTRY_NOT_SUPPORTED);
                }
                response = geocoderGeoStan.keyLookup(type, key, preferences);
            } else {
                if (internalGeocoder == null) {
                    throw new GeocodingException("Data not available",
                            ExceptionCode.COUNTRY_NOT_SUPPORTED);
                }
                response = internalGeocoder.keyLookup(type, key, preferences);
            }
        }

        return new GeocoderResponse(response);
    }

    public List<Response> keyLookupMultiple(KeyType type, List<Key> keys,
            Preferences preferences) throws GeocodingException {
        // A null type throws before any key is processed. A failing key is logged and gets an
        // empty response, so the result has one response per key in order.
        List<Response> responses = new ArrayList<>();
        if (type == null) {
            throw new GeocodingException(ErrorMessages.INVALID_KEY_TYPE,
                    ExceptionCode.INVALID_CLIENT_INPUT);
        }
        for (Key key : keys) {
            Response response = new GeocoderResponse(new IntermediateGeocoderResponse());
            try {
                response = keyLookup(type, key, preferences);
            } catch (GeocodingException e) {
                logger.error(e.getMessage(), e);
            }
            responses.add(new GeocoderResponse(response));
        }
        return responses;
    }

    /**
     * Under CASS match mode, a blank country or the world code becomes USA; any explicit other
     * country is kept.
     */
    protected String getCountryFromMatchMode(String country, Preferences preferences) {
        if (StringUtils.isEmpty(country) || ISO3_WORLD.equalsIgnoreCase(country)) {
            if (preferences != null) {
                if (USAMatchMode.CASS.equals(preferences.getMatchMode())) {
                    return "USA";
                }
            }
        }
        return country;
    }

    /**
     * Request preferences take priority over the factory preferences; per-country overrides are
     * then applied to the result.
     */
    private Preferences resolveRequestPreferences(Preferences fromRequest, String country) {
        Preferences local = null;
        if (fromRequest != null) {
            // copy the pref object from request
            local = new GeocoderPreferences(fromRequest);
        } else {
            // use factory prefs
            local = new GeocoderPreferences(preferences);
        }

        return getLocalOverrides(local, country);
    }

    protected Preferences getLocalOverrides(Preferences original, String country) {

        Preferences local = original;
        if (local == null) {
            local = new GeocoderPreferences();
        }

        // The country may be null or empty; OverridablePreferences decides which overrides, if
        // any, apply.
        OverridablePreferences overridablePreferences = new OverridablePreferences(local);
        return overridablePreferences.buildPreferenceOverridesForCountry(country);
    }

    @Override
    public void close() throws Exception {
        // Each resource is closed on its own, so a failure in one does not stop the others from
        // closing.
        close(geocoderGeoStan);
        close(internalGeocoder);
        close(manager);
    }

    /**
     * Null resources are skipped, and close failures are logged at debug level and not rethrown.
     */
    private void close(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
    }
}
