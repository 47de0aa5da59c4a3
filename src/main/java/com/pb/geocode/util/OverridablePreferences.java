package com.pb.geocode.util;

import com.mapinfo.geocode.GeocodeMatchFields;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.ReturnFields;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.MatchMode;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.ReturnFieldsDescriptor;
import com.mapinfo.geocode.api.StandardMatchMode;
import com.mapinfo.geocode.api.USAMatchMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * This class extends the {@link com.mapinfo.geocode.GeocoderPreferences} class to allow overriding most
 * of the setting values per iso3 country code.
 * <p>
 * All override values are stored in the custom preferences map with the upper cased iso3 country code
 * prepended to the setting name, formatted as &lt;iso&gt;.SettingsName.
 * </p>
 */

public class OverridablePreferences extends GeocoderPreferences {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -2511242641298719858L;

    /////////////////////////////////////////////////////////////////////////////
    // index strings used to query/update the 'custom' settings indexed by the
    // iso3 country code prefix for the strings used in the config file as well as
    // in the custom properties map
    /////////////////////////////////////////////////////////////////////////////
    /**
     * Client coordinate system name overriding.
     */
    public static final String OVERRIDE_CLIENT_COORDSYS_NAME = ".clientCoordSysName";
    /**
     * Client locale overriding. The locale is stored as a flat string which can be built with
     * {@link #getOverrideLocaleString} and turned back into a Locale with {@link #getOverrideLocale}.
     */
    public static final String OVERRIDE_CLIENT_LOCALE = ".clientLocale";

    /**
     * Corner offset distance overriding.
     */
    public static final String OVERRIDE_CORNER_OFFSET = ".cornerOffset";
    /**
     * Units of measure for the {@link #OVERRIDE_CORNER_OFFSET} overriding.
     */
    public static final String OVERRIDE_CORNER_OFFSET_UNITS = ".cornerOffsetUnits";

    /**
     * Distance override setting for the requested iso3 country code.
     */
    public static final String OVERRIDE_DISTANCE = ".distance";
    /**
     * Units of measure for the {@link #OVERRIDE_DISTANCE}.
     */
    public static final String OVERRIDE_DISTANCE_UNITS = ".distanceUnits";
    /**
     * Whether the request should fall back to a geographic match.
     */
    public static final String OVERRIDE_FALLBACK_TO_GEOGRAPHIC = ".fallbackToGeographic";
    /**
     * Whether the request should fall back to a postal match.
     */
    public static final String OVERRIDE_FALLBACK_TO_POSTAL = ".fallbackToPostal";
    /**
     * Request match mode override.
     */
    public static final String OVERRIDE_MATCH_MODE = ".matchMode";
    /**
     * Override of the maximum number of returned candidates.
     */
    public static final String OVERRIDE_MAX_RETURNED_CANDIDATES = ".maxReturnedCandidates";
    /**
     * Override of the maximum number of returned range units.
     */
    public static final String OVERRIDE_MAX_RETURNED_RANGE_UNITS = ".maxReturnedRangeUnits";
    /**
     * Override of the maximum number of returned ranges.
     */
    public static final String OVERRIDE_MAX_RETURNED_RANGES = ".maxReturnedRanges";
    /**
     * Override of whether all candidate information is returned.
     */
    public static final String OVERRIDE_RETURN_ALL_CANDIDATE_INFO = ".returnAllCandidateInfo";
    /**
     * Requested street offset override, measured in {@link #OVERRIDE_STREET_OFFSET_UNITS}.
     */
    public static final String OVERRIDE_STREET_OFFSET = ".streetOffset";
    /**
     * Requested street offset units of measure for the {@link #OVERRIDE_STREET_OFFSET} override,
     * parsed with {@link DistanceUnit#fromValue(String)}.
     */
    public static final String OVERRIDE_STREET_OFFSET_UNITS = ".streetOffsetUnits";

    /**
     * Request override for matching on the address number.
     */
    public static final String OVERRIDE_MUST_MATCH_ADDRESS_NUMBER = ".matchOnAddressNumber";
    /**
     * Request override for matching on ALL street input fields.
     */
    public static final String OVERRIDE_MUST_MATCH_ALL_STREET_FIELDS = ".matchOnAllStreetFields";
    /**
     * Request override for matching on the input fields.
     */
    public static final String OVERRIDE_MUST_MATCH_INPUT_FIELDS = ".matchOnInputFields";
    /**
     * Request override for matching on area name 1.
     */
    public static final String OVERRIDE_MUST_MATCH_AREA_NAME1 = ".matchOnAreaName1";
    /**
     * Request override for matching on area name 2.
     */
    public static final String OVERRIDE_MUST_MATCH_AREA_NAME2 = ".matchOnAreaName2";
    /**
     * Request override for matching on area name 3.
     */
    public static final String OVERRIDE_MUST_MATCH_AREA_NAME3 = ".matchOnAreaName3";

    /**
     * Request override for matching on area name 4.
     */
    public static final String OVERRIDE_MUST_MATCH_AREA_NAME4 = ".matchOnAreaName4";

    /**
     * Request override for matching on the place name.
     */
    public static final String OVERRIDE_MUST_MATCH_PLACE_NAME = ".matchOnPlaceName";
    /**
     * Request override for matching on postal code 1.
     */
    public static final String OVERRIDE_MUST_MATCH_POST_CODE1 = ".matchOnPostCode1";
    /**
     * Request override for matching on postal code 2.
     */
    public static final String OVERRIDE_MUST_MATCH_POST_CODE2 = ".matchOnPostCode2";
    /**
     * Request override for matching on the street name.
     */
    public static final String OVERRIDE_MUST_MATCH_STREET_NAME = ".matchOnStreetName";

    /**
     * Override of whether all custom fields are returned.
     */
    public static final String OVERRIDE_RETURN_ALL_CUSTOM_FIELDS = ".returnAllCustomFields";
    /**
     * This can be a single key name or a list of keys separated by spaces, commas, semicolons,
     * tabs or pipes.
     */
    public static final String OVERRIDE_RETURN_CUSTOM_FIELD_KEYS = ".returnedCustomFieldKeys";
    /**
     * Override of whether the match descriptor is returned.
     */
    public static final String OVERRIDE_RETURN_MATCH_DESCRIPTOR = ".returnMatchDescriptor";
    /**
     * Override of whether the street address fields are returned.
     */
    public static final String OVERRIDE_RETURN_STREET_ADDRESS_FIELDS = ".returnStreetAddressFields";
    /**
     * Override of whether unit information is returned.
     */
    public static final String OVERRIDE_RETURN_UNIT_INFORMATION = ".returnUnitInformation";

    /**
     * All possible setting names, in an unmodifiable list.  The position of a name in this list
     * is the index used by the SET_ constants in the switch statements below.
     */
    private static final List<String> keyIndexes;

    static {
        // The order of these adds sets each name's index, and the SET_ constants below must use
        // the same indexes. If the two drift apart, both switches send a name to the wrong setter.
        // A new setting needs an add here, a matching SET_ constant and a case in both switches.
        // The list is wrapped as unmodifiable below, so it is fixed once the class is loaded.
        ArrayList<String> temp = new ArrayList<>();

        temp.add(OVERRIDE_CLIENT_COORDSYS_NAME);
        temp.add(OVERRIDE_CLIENT_LOCALE);
        temp.add(OVERRIDE_CORNER_OFFSET);
        temp.add(OVERRIDE_CORNER_OFFSET_UNITS);
        temp.add(OVERRIDE_DISTANCE);
        temp.add(OVERRIDE_DISTANCE_UNITS);
        temp.add(OVERRIDE_FALLBACK_TO_GEOGRAPHIC);
        temp.add(OVERRIDE_FALLBACK_TO_POSTAL);
        temp.add(OVERRIDE_MATCH_MODE);
        temp.add(OVERRIDE_MAX_RETURNED_CANDIDATES);
        temp.add(OVERRIDE_MAX_RETURNED_RANGE_UNITS);
        temp.add(OVERRIDE_MAX_RETURNED_RANGES);
        temp.add(OVERRIDE_RETURN_ALL_CANDIDATE_INFO);
        temp.add(OVERRIDE_STREET_OFFSET);
        temp.add(OVERRIDE_STREET_OFFSET_UNITS);

        temp.add(OVERRIDE_MUST_MATCH_ADDRESS_NUMBER);
        temp.add(OVERRIDE_MUST_MATCH_ALL_STREET_FIELDS);
        temp.add(OVERRIDE_MUST_MATCH_AREA_NAME1);
        temp.add(OVERRIDE_MUST_MATCH_AREA_NAME2);
        temp.add(OVERRIDE_MUST_MATCH_AREA_NAME3);
        temp.add(OVERRIDE_MUST_MATCH_AREA_NAME4);
        temp.add(OVERRIDE_MUST_MATCH_PLACE_NAME);
        temp.add(OVERRIDE_MUST_MATCH_POST_CODE1);
        temp.add(OVERRIDE_MUST_MATCH_POST_CODE2);
        temp.add(OVERRIDE_MUST_MATCH_STREET_NAME);
        temp.add(OVERRIDE_MUST_MATCH_INPUT_FIELDS);

        temp.add(OVERRIDE_RETURN_ALL_CUSTOM_FIELDS);
        temp.add(OVERRIDE_RETURN_CUSTOM_FIELD_KEYS);
        temp.add(OVERRIDE_RETURN_MATCH_DESCRIPTOR);
        temp.add(OVERRIDE_RETURN_STREET_ADDRESS_FIELDS);
        temp.add(OVERRIDE_RETURN_UNIT_INFORMATION);

        keyIndexes = Collections.unmodifiableList(temp);
    }

    // switch statement index references...
    // each code constant must be in-order when reading the keyIndexes list from 0

    private static final int SET_CLIENT_CSYSNAME = 0;
    /**
     * Each SET_ value is the position of its name in keyIndexes. The client locale is the second
     * add, hence 1.
     */
    private static final int SET_CLIENT_LOCALE = 1;
    private static final int SET_CORNER_OFFSET = 2;
    private static final int SET_CORNER_OFFSET_UNITS = 3;
    private static final int SET_DISTANCE = 4;
    private static final int SET_DISTANCE_UNITS = 5;
    private static final int SET_FALLBACK_GEO = 6;
    private static final int SET_FALLBACK_POSTAL = 7;
    private static final int SET_MATCH_MODE = 8;
    private static final int SET_MAX_CANDS = 9;
    private static final int SET_MAX_RANGE_UNITS = 10;
    private static final int SET_MAX_RANGES = 11;
    private static final int SET_RETURN_ALL_INFO = 12;
    private static final int SET_STREET_OFFSET = 13;
    private static final int SET_STREET_OFFSET_UNITS = 14;

    // match fields option indexes
    private static final int SET_MUST_MATCH_ADDRESS_NUMBER = 15;
    /**
     * 15 to 25 follow the match-field adds in their add order. The input fields name is added last
     * of this group, hence 25, although its constant is declared third among the match-field
     * constants.
     */
    private static final int SET_MUST_MATCH_ALL_STREET_FIELDS = 16;
    private static final int SET_MUST_MATCH_AREA_NAME1 = 17;
    private static final int SET_MUST_MATCH_AREA_NAME2 = 18;
    private static final int SET_MUST_MATCH_AREA_NAME3 = 19;
    private static final int SET_MUST_MATCH_AREA_NAME4 = 20;
    private static final int SET_MUST_MATCH_PLACE_NAME = 21;
    private static final int SET_MUST_MATCH_POST_CODE1 = 22;
    private static final int SET_MUST_MATCH_POST_CODE2 = 23;
    private static final int SET_MUST_MATCH_STREET_NAME = 24;
    private static final int SET_MUST_MATCH_INPUT = 25;

    // return info fields option indexes
    private static final int SET_RETURN_ALL_CUSTOM_FIELDS = 26;
    /**
     * 26 to 30 follow the return-field adds in their add order.
     */
    private static final int SET_RETURN_CUSTOM_FIELD_KEYS = 27;
    private static final int SET_RETURN_MATCH_DESCRIPTOR = 28;
    private static final int SET_RETURN_STREET_ADDRESS_FIELDS = 29;
    private static final int SET_RETURN_UNIT_INFORMATION = 30;


    /**
     * Base settings are taken from defaults. Per-country values are added later through the
     * country setters or directly as "XXX.name" keys in the custom preferences map.
     */
    public OverridablePreferences(final Preferences defaults) {
        super(defaults);
    }

    /**
     * Reads a base setting of any Preferences by its setting name. The name is the dot-prefixed
     * suffix without a country, for example ".distance" rather than "USA.distance". A null
     * argument, or a name not in keyIndexes, returns null, because indexOf gives -1 and no case
     * matches. Numbers and flags are rendered with String.valueOf and enums with name(). The
     * locale uses Locale.toString(), for example "en_US", not the flat form stored by overrides.
     */
    public static String getValueAsString(final Preferences preferences, final String key) {
        if (preferences != null && key != null) {
            final int idx = keyIndexes.indexOf(key);

            switch (idx) {
                case SET_CLIENT_CSYSNAME:
                    return preferences.getClientCoordSysName();

                case SET_CLIENT_LOCALE:
                    return preferences.getClientLocale().toString();

                case SET_CORNER_OFFSET:
                    return String.valueOf(preferences.getCornerOffset());

                case SET_CORNER_OFFSET_UNITS:
                    return preferences.getCornerOffsetUnits().name();

                case SET_DISTANCE:
                    return String.valueOf(preferences.getDistance());

                case SET_DISTANCE_UNITS:
                    return preferences.getDistanceUnits().name();

                case SET_FALLBACK_GEO:
                    return String.valueOf(preferences.isFallbackToGeographic());

                case SET_FALLBACK_POSTAL:
                    return String.valueOf(preferences.isFallbackToPostal());

                case SET_MATCH_MODE:
                    return preferences.getMatchMode().name();

                case SET_MAX_CANDS:
                    return String.valueOf(preferences.getMaxReturnedCandidates());

                case SET_MAX_RANGE_UNITS:
                    return String.valueOf(preferences.getMaxReturnedRangeUnits());

                case SET_MAX_RANGES:
                    return String.valueOf(preferences.getMaxReturnedRanges());

                case SET_RETURN_ALL_INFO:
                    return String.valueOf(preferences.isReturnAllCandidateInfo());

                case SET_STREET_OFFSET:
                    return String.valueOf(preferences.getStreetOffset());

                case SET_STREET_OFFSET_UNITS:
                    return preferences.getStreetOffsetUnits().name();

                case SET_MUST_MATCH_ADDRESS_NUMBER:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAddressNumber());

                case SET_MUST_MATCH_ALL_STREET_FIELDS:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAllStreetFields());

                case SET_MUST_MATCH_AREA_NAME1:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAreaName1());

                case SET_MUST_MATCH_AREA_NAME2:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAreaName2());

                case SET_MUST_MATCH_AREA_NAME3:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAreaName3());

                case SET_MUST_MATCH_AREA_NAME4:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnAreaName4());

                case SET_MUST_MATCH_PLACE_NAME:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnPlaceName());

                case SET_MUST_MATCH_POST_CODE1:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnPostCode1());

                case SET_MUST_MATCH_POST_CODE2:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnPostCode2());

                case SET_MUST_MATCH_STREET_NAME:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnStreetName());

                case SET_MUST_MATCH_INPUT:
                    return String.valueOf(preferences.getMustMatchFields().isMatchOnInputFields());

                case SET_RETURN_ALL_CUSTOM_FIELDS:
                    return String.valueOf(preferences.getReturnFieldsDescriptor().isReturnAllCustomFields());

                case SET_RETURN_CUSTOM_FIELD_KEYS:
                    // A null key set gives null and an empty set gives "". Keys are joined by
                    // single spaces in the set's iteration order, so {a, b} may give "a b" or "b
                    // a".
                    final Set<String> keys = preferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn();
                    if (keys == null) {
                        return null;
                    }

                    final StringBuilder stringBuilder = new StringBuilder();
                    for (final String customKey : keys) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        stringBuilder.append(customKey);
                    }

                    return stringBuilder.toString();


                case SET_RETURN_MATCH_DESCRIPTOR:
                    return String.valueOf(preferences.getReturnFieldsDescriptor().isReturnMatchDescriptor());

                case SET_RETURN_STREET_ADDRESS_FIELDS:
                    return String.valueOf(preferences.getReturnFieldsDescriptor().isReturnStreetAddressFields());

                case SET_RETURN_UNIT_INFORMATION:
                    return String.valueOf(preferences.getReturnFieldsDescriptor().isReturnUnitInformation());
            }
        }

        return null;
    }

    /**
     * Builds the flat text stored for a client locale override. Locale("en", "US") gives
     * "en;US;;", and null gives null.
     */
    public static String getOverrideLocaleString(final Locale locale) {
        return FlatLocale.getString(locale);
    }

    /**
     * Inverse of getOverrideLocaleString: "en;US;;" gives Locale("en", "US"), and null gives null.
     */
    public static Locale getOverrideLocale(final String localeString) {
        return FlatLocale.getLocale(localeString);
    }

    /**
     * Returns true if the iso3 country has a client locale override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasClientLocaleOverrideForCountry(final String country) {
        // A null country gives false. The key is the upper-cased country plus the setting suffix,
        // so "usa" checks "USA.clientLocale". A stored null value counts as no override. All the
        // has...OverrideForCountry methods below follow this rule.
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CLIENT_LOCALE) != null;
    }

    /**
     * Returns true if the iso3 country has a client coordsys name override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasClientCoordsysNameOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CLIENT_COORDSYS_NAME) != null;
    }

    /**
     * Returns true if the iso3 country has a corner offset override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasCornerOffsetOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CORNER_OFFSET) != null;
    }

    /**
     * Returns true if the iso3 country has a corner offset units override of distance unit of measure setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasCornerOffsetUnitsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CORNER_OFFSET_UNITS) != null;
    }

    /**
     * Returns true if the iso3 country has a distance override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasDistanceOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_DISTANCE) != null;
    }

    /**
     * Returns true if the iso3 country has a Distance units override of distance unit of measure setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasDistanceUnitsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_DISTANCE_UNITS) != null;
    }

    /**
     * Returns true if the iso3 country has a fallback to geographic boolean override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasFallbackToGeographicOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_FALLBACK_TO_GEOGRAPHIC) != null;
    }

    /**
     * Returns true if the iso3 country has a fallback to postal boolean override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasFallbackToPostalOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_FALLBACK_TO_POSTAL) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' the street name.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchStreetNameOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_STREET_NAME) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' requiring ALL street fields.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchAllStreetFieldsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_ALL_STREET_FIELDS) != null;
    }

    /**
     * Returns true if the iso3 country has a 'mustMatchOn' input fields override. A null country
     * gives false.
     */
    public boolean hasMustMatchInputFieldsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_INPUT_FIELDS) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' for THIS address area field.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchAreaName1OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME1) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' for THIS address area field.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchAreaName2OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME2) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' for THIS address area field.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchAreaName3OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME3) != null;
    }

    /**
     * Returns true if the iso3 country has a 'mustMatchOn' override for area name 4. A null
     * country gives false.
     */
    public boolean hasMustMatchAreaName4OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME4) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' for this postal code field.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchPostCode1OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE1) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' for this postal code field.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchPostCode2OverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE2) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' placename.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchPlaceNameOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_PLACE_NAME) != null;
    }

    /**
     * Returns true if the iso3 country has a option to 'mustMatchOn' address number/street number.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMustMatchAddressNumberOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_ADDRESS_NUMBER) != null;
    }

    /**
     * Returns true if the iso3 country has a max returned candidates override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMaxReturnedCandidatesOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_CANDIDATES) != null;
    }

    /**
     * Returns true if the iso3 country has a max range count override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMaxReturnedRangesOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGES) != null;
    }

    /**
     * Returns true if the iso3 country has a max range units override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasMaxReturnedRangeUnitsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGE_UNITS) != null;
    }

    /**
     * Returns true if the iso3 country has a return all candidate info override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnAllCandidateInfoOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_ALL_CANDIDATE_INFO) != null;
    }

    /**
     * Returns true if the iso3 country has a return all custom fields override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnAllCustomFieldsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_ALL_CUSTOM_FIELDS) != null;
    }

    /**
     * Returns true if the iso3 country has a return match descriptor override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnMatchDescriptorOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_MATCH_DESCRIPTOR) != null;
    }

    /**
     * Returns true if the iso3 country has a return street address fields override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnStreetAddressFieldsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_STREET_ADDRESS_FIELDS) != null;
    }

    /**
     * Returns true if the iso3 country has a return unit information override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnUnitInformationOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_UNIT_INFORMATION) != null;
    }

    /**
     * Returns true if the iso3 country has a return custom field keys override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasReturnCustomFieldKeysOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_CUSTOM_FIELD_KEYS) != null;
    }

    /**
     * Returns true if the iso3 country has a street offset override for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasStreetOffsetOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_STREET_OFFSET) != null;
    }

    /**
     * Returns true if the iso3 country has a street offset override of distance unit of measure for this setting.
     *
     * @param country iso3 country code
     * @return true if setting overridden otherwise false
     */
    public boolean hasStreetOffsetUnitsOverrideForCountry(final String country) {
        return country != null && getCustomPreferences().get(country.toUpperCase() + OVERRIDE_STREET_OFFSET_UNITS) != null;
    }

    /**
     * Returns the client locale for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public Locale getClientLocale(final String country) {
        // A null or empty country skips the map and returns the base setting. Otherwise a stored
        // value wins over the base, and the same holds for every per-country getter below.
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CLIENT_LOCALE);
            if (ret != null) {

                // The value was written in the flat form, for example "fr;CA;;" for Locale("fr",
                // "CA").
                return getOverrideLocale(ret);
            }
        }
        return getClientLocale();
    }

    /**
     * Returns the client coordsys name for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return ret setting value
     */
    public String getClientCoordSysName(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CLIENT_COORDSYS_NAME);
            if (ret != null) {
                return ret;
            }
        }
        return getClientCoordSysName();
    }

    /**
     * Returns the max number of returned range units for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public int getMaxReturnedRangeUnits(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGE_UNITS);
            if (ret != null) {
                // Integer.parseInt throws NumberFormatException on text that is not a decimal
                // integer, such as "5.0". setMaxReturnedRangeUnits(int, String) writes the count
                // with String.valueOf, so "25" reads back as 25.
                return Integer.parseInt(ret);
            }
        }
        return getMaxReturnedRangeUnits();
    }

    /**
     * Returns an asserted Distance value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return ret setting value
     */
    public double getDistance(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_DISTANCE);
            if (ret != null) {
                // Double.valueOf throws NumberFormatException on malformed text; "150.0" reads
                // back as 150.0 and is unboxed to a double.
                return Double.valueOf(ret);
            }
        }
        return getDistance();
    }

    /**
     * Returns an asserted Offset value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public double getStreetOffset(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_STREET_OFFSET);
            if (ret != null) {
                return Double.valueOf(ret);
            }
        }
        return getStreetOffset();
    }

    /**
     * Returns an asserted corner offset value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return ret setting value
     */
    public double getCornerOffset(final String country) {
        if (!StringUtils.isEmpty(country)) {

            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CORNER_OFFSET);

            if (ret != null) {
                return Double.valueOf(ret);
            }
        }
        return getCornerOffset();
    }

    /**
     * Returns distance units of measure value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return {@link com.mapinfo.geocode.api.DistanceUnit} setting value
     */
    public DistanceUnit getDistanceUnits(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_DISTANCE_UNITS);
            if (ret != null) {
                // Stored by setDistanceUnits(DistanceUnit, String) through units.value(), so it is
                // read back with fromValue.
                return DistanceUnit.fromValue(ret);
            }
        }
        return getDistanceUnits();
    }

    /**
     * Returns street offset units of measure value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return {@link com.mapinfo.geocode.api.DistanceUnit} setting value
     */
    public DistanceUnit getStreetOffsetUnits(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_STREET_OFFSET_UNITS);
            if (ret != null) {
                return DistanceUnit.fromValue(ret);
            }
        }
        return getStreetOffsetUnits();
    }

    /**
     * Returns corner offset units of measure value for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return {@link com.mapinfo.geocode.api.DistanceUnit} setting value
     */
    public DistanceUnit getCornerOffsetUnits(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_CORNER_OFFSET_UNITS);
            if (ret != null) {
                return DistanceUnit.fromValue(ret);
            }
        }
        return getCornerOffsetUnits();
    }

    /**
     * Returns true/false value for the supplied iso3 country code as to whether all candidate information is desired.
     *
     * @param country iso3 country code
     * @return true/false setting value
     */
    public boolean isReturnAllCandidateInfo(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_ALL_CANDIDATE_INFO);
            if (ret != null) {
                // Boolean.valueOf gives true only for "true" in any case. Any other stored text,
                // such as "yes" or "1", reads as false.
                return Boolean.valueOf(ret);
            }
        }
        return isReturnAllCandidateInfo();
    }

    /**
     * Returns a copy of the ReturnFieldsDescriptor with the overrides of the supplied iso3 country code applied to it.
     *
     * @param country iso3 country code
     * @return RFD applied for the supplied country
     */
    public ReturnFieldsDescriptor getReturnFieldsDescriptor(final String country) {

        // Overrides are applied to the descriptor of a new GeocoderPreferences built from this
        // instance, not to the one returned by this instance's own getReturnFieldsDescriptor().
        final ReturnFieldsDescriptor descriptor = new GeocoderPreferences(this).getReturnFieldsDescriptor();

        if (!StringUtils.isEmpty(country)) {

            // Each flag changes only when its key is present; the others keep the base values.
            String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_ALL_CUSTOM_FIELDS);
            if (ret != null) {
                descriptor.setReturnAllCustomFields(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_MATCH_DESCRIPTOR);
            if (ret != null) {
                descriptor.setReturnMatchDescriptor(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_STREET_ADDRESS_FIELDS);
            if (ret != null) {
                descriptor.setReturnStreetAddressFields(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_UNIT_INFORMATION);
            if (ret != null) {
                descriptor.setReturnUnitInformation(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_RETURN_CUSTOM_FIELD_KEYS);
            if (ret != null) {
                // Keys may be separated by spaces, commas, pipes, semicolons or tabs. Empty tokens
                // are skipped and duplicates collapse, so "a, b;;a" gives {a, b}.
                final StringTokenizer st = new StringTokenizer(ret, " ,|;\t");
                final Set<String> keys = new HashSet<>();
                while (st.hasMoreTokens()) {
                    keys.add(st.nextToken());
                }
                // An override made only of separators leaves the descriptor's own keys in place.
                if (!keys.isEmpty()) {
                    descriptor.setKeysOfCustomFieldsToReturn(keys);
                }
            }
        }
        return descriptor;
    }

    /**
     * Sets a client locale override for the supplied iso3 country code, or the default client locale
     * when no country is given.
     *
     * @param locale  locale setting to override
     * @param country iso3 country code
     */
    public void setClientLocale(final Locale locale, final String country) {
        // With a non-empty country, the override is stored as flat text under "XXX.clientLocale",
        // so Locale("fr", "CA") with "can" stores "fr;CA;;" under "CAN.clientLocale". A null or
        // empty country changes the base setting instead, and every two-argument setter below
        // follows the same rule.
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_CLIENT_LOCALE, getOverrideLocaleString(locale));
        } else {
            setClientLocale(locale);
        }
    }

    /**
     * Sets a client coordsys name override for the supplied iso3 country code, or the default name
     * when no country is given.
     *
     * @param name    client coordsys name to override
     * @param country iso3 country code
     */
    public void setClientCoordSysName(final String name, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_CLIENT_COORDSYS_NAME, name);
        } else {
            setClientCoordSysName(name);
        }
    }

    /**
     * Sets the maximum number of returned range units for the supplied iso3 country code.
     *
     * @param count   maximum number of range units to return
     * @param country iso3 country code
     */
    public void setMaxReturnedRangeUnits(final int count, final String country) {
        if (!StringUtils.isEmpty(country)) {
            // Stored as decimal text, so 25 becomes "25" and is read back with Integer.parseInt.
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGE_UNITS, String.valueOf(count));
        } else {
            setMaxReturnedRangeUnits(count);
        }
    }

    /**
     * Sets a dynamic override request distance setting for the supplied iso3 country code.
     *
     * @param distance    distance value
     * @param country     iso3 country code
     */
    public void setDistance(final double distance, final String country) {
        if (!StringUtils.isEmpty(country)) {
            // Stored with String.valueOf, so 150.0 becomes "150.0" and is read back with
            // Double.valueOf.
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_DISTANCE, String.valueOf(distance));
        } else {
            setDistance(distance);
        }
    }

    /**
     * Sets a dynamic override request street offset distance setting for the supplied iso3 country code.
     *
     * @param offset      distance offset value
     * @param country     iso3 country code
     */
    public void setStreetOffset(final double offset, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_STREET_OFFSET, String.valueOf(offset));
        } else {
            setStreetOffset(offset);
        }
    }

    /**
     * Sets a dynamic override request corner offset distance setting for the supplied iso3 country code.
     *
     * @param offset  distance offset value
     * @param country iso3 country code
     */
    public void setCornerOffset(final double offset, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_CORNER_OFFSET, String.valueOf(offset));
        } else {
            setCornerOffset(offset);
        }
    }

    /**
     * Sets a dynamic override request distance units of measurement value for the supplied iso3 country code.
     *
     * @param units   distance unit of measurement value
     * @param country iso3 country code
     */
    public void setDistanceUnits(final DistanceUnit units, final String country) {
        if (!StringUtils.isEmpty(country)) {
            // With a country, units must not be null, since value() is called on it. The value()
            // text is what getDistanceUnits(String) parses with fromValue.
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_DISTANCE_UNITS, units.value());
        } else {
            setDistanceUnits(units);
        }
    }

    /**
     * Sets a dynamic override request street offset units of measurement value for the supplied iso3 country code.
     *
     * @param units   distance unit of measurement value
     * @param country iso3 country code
     */
    public void setStreetOffsetUnits(final DistanceUnit units, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_STREET_OFFSET_UNITS, units.value());
        } else {
            setStreetOffsetUnits(units);
        }
    }

    /**
     * Sets a dynamic override request  corner offset distance units of measurement value for the supplied iso3 country code.
     *
     * @param units   distance unit of measurement value
     * @param country iso3 country code
     */
    public void setCornerOffsetUnits(final DistanceUnit units, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_CORNER_OFFSET_UNITS, units.value());
        } else {
            setCornerOffsetUnits(units);
        }
    }

    /**
     * Sets a dynamic override request return all candidate info true/false value for the supplied iso3 country code.
     *
     * @param bAll    true to return all candidate information
     * @param country iso3 country code
     */
    public void setReturnAllCandidateInfo(final boolean bAll, final String country) {
        if (!StringUtils.isEmpty(country)) {
            // Stored as "true" or "false", which Boolean.valueOf reads back unchanged.
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_ALL_CANDIDATE_INFO, String.valueOf(bAll));
        } else {
            setReturnAllCandidateInfo(bAll);
        }
    }

    /**
     * Sets a dynamic override request return all custom fields true/false value for the supplied iso3 country code.
     *
     * @param bReturn true to return all custom fields
     * @param country iso3 country code
     */
    public void setReturnAllCustomFields(final boolean bReturn, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_ALL_CUSTOM_FIELDS, String.valueOf(bReturn));
        } else {
            // With no country, the base descriptor is changed in place. A ReturnFields is created
            // and attached first when none exists, so the flag is not set on a detached object.
            ReturnFieldsDescriptor rfd = getReturnFieldsDescriptor();
            if (rfd == null) {
                rfd = new ReturnFields();
                setReturnFieldsDescriptor(rfd);
            }
            rfd.setReturnAllCustomFields(bReturn);
        }
    }

    /**
     * Sets a return match descriptor override for the supplied iso3 country code, or the base flag
     * when no country is given. As above, a missing base descriptor is created and attached before
     * it is changed.
     */
    public void setReturnMatchDescriptor(final boolean bReturn, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_MATCH_DESCRIPTOR, String.valueOf(bReturn));
        } else {
            ReturnFieldsDescriptor rfd = getReturnFieldsDescriptor();
            if (rfd == null) {
                rfd = new ReturnFields();
                setReturnFieldsDescriptor(rfd);
            }
            rfd.setReturnMatchDescriptor(bReturn);
        }
    }

    /**
     * Sets a return street address fields override for the supplied iso3 country code, or the base
     * flag when no country is given. As above, a missing base descriptor is created and attached
     * before it is changed.
     */
    public void setReturnStreetAddressFields(final boolean bReturn, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_STREET_ADDRESS_FIELDS, String.valueOf(bReturn));
        } else {
            ReturnFieldsDescriptor rfd = getReturnFieldsDescriptor();
            if (rfd == null) {
                rfd = new ReturnFields();
                setReturnFieldsDescriptor(rfd);
            }
            rfd.setReturnStreetAddressFields(bReturn);
        }
    }

    /**
     * Sets a return unit information override for the supplied iso3 country code, or the base flag
     * when no country is given. As above, a missing base descriptor is created and attached before
     * it is changed.
     */
    public void setReturnUnitInformation(final boolean bReturn, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_UNIT_INFORMATION, String.valueOf(bReturn));
        } else {
            ReturnFieldsDescriptor rfd = getReturnFieldsDescriptor();
            if (rfd == null) {
                rfd = new ReturnFields();
                setReturnFieldsDescriptor(rfd);
            }
            rfd.setReturnUnitInformation(bReturn);
        }
    }

    /**
     * With a country, keys must not be null, because iterating a null set throws
     * NullPointerException. Keys are joined by single spaces, so {a, b} is stored as "a b". A key
     * containing a space, comma, semicolon, pipe or tab is split into several keys when read back.
     * An empty set stores "", which getReturnFieldsDescriptor(String) treats as no change.
     */
    public void setReturnCustomFieldKeys(final Set<String> keys, final String country) {
        if (!StringUtils.isEmpty(country)) {
            final StringBuilder stringBuilder = new StringBuilder();

            for (final String key : keys) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(' ');
                }
                stringBuilder.append(key);
            }

            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_RETURN_CUSTOM_FIELD_KEYS, stringBuilder.toString());
        } else {
            ReturnFieldsDescriptor rfd = getReturnFieldsDescriptor();
            if (rfd == null) {
                rfd = new ReturnFields();
                setReturnFieldsDescriptor(rfd);
            }

            // With no country, the set is handed to the base descriptor as given.
            rfd.setKeysOfCustomFieldsToReturn(keys);
        }
    }

    /**
     * Returns the maximum number of returned ranges for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public int getMaxReturnedRanges(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGES);
            if (ret != null) {
                return Integer.parseInt(ret);
            }
        }
        return getMaxReturnedRanges();
    }

    /**
     * Returns the fall back to geographic setting for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return true/false setting value
     */
    public boolean isFallbackToGeographic(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_FALLBACK_TO_GEOGRAPHIC);
            if (ret != null) {
                return Boolean.valueOf(ret);
            }
        }
        return isFallbackToGeographic();
    }

    /**
     * Returns the fall back to postal setting for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return true/false setting value
     */
    public boolean isFallbackToPostal(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_FALLBACK_TO_POSTAL);
            if (ret != null) {
                return Boolean.valueOf(ret);
            }
        }
        return isFallbackToPostal();
    }

    /**
     * Returns the maximum number of returned candidates for the supplied iso3 country code.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public int getMaxReturnedCandidates(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MAX_RETURNED_CANDIDATES);
            if (ret != null) {
                return Integer.parseInt(ret);
            }
        }
        return getMaxReturnedCandidates();
    }

    /**
     * Returns a copy of the must match fields with the overrides of the supplied iso3 country code applied to it.
     * Creates and stores default must match fields if none are set.
     *
     * @param country iso3 country code
     * @return must match fields applied for the supplied country
     */
    public FieldsMatching getMustMatchFields(final String country) {
        // Side effect on this instance: default GeocodeMatchFields are stored when none are set,
        // before the new GeocoderPreferences is built from it.
        if (getMustMatchFields() == null) {
            setMustMatchFields(new GeocodeMatchFields());
        }
        // Overrides below are applied to the fields of the new GeocoderPreferences, not through
        // this instance's getter.
        FieldsMatching fieldsMatching = new GeocoderPreferences(this).getMustMatchFields();

        if (!StringUtils.isEmpty(country)) {

            String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_ADDRESS_NUMBER);
            if (ret != null) {
                fieldsMatching.setMatchOnAddressNumber(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_ALL_STREET_FIELDS);
            if (ret != null) {
                fieldsMatching.setMatchOnAllStreetFields(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME1);
            if (ret != null) {
                fieldsMatching.setMatchOnAreaName1(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME2);
            if (ret != null) {
                fieldsMatching.setMatchOnAreaName2(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME3);
            if (ret != null) {
                fieldsMatching.setMatchOnAreaName3(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME4);
            if (ret != null) {
                fieldsMatching.setMatchOnAreaName4(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_PLACE_NAME);
            if (ret != null) {
                fieldsMatching.setMatchOnPlaceName(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE1);
            if (ret != null) {
                fieldsMatching.setMatchOnPostCode1(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE2);
            if (ret != null) {
                fieldsMatching.setMatchOnPostCode2(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_STREET_NAME);
            if (ret != null) {
                fieldsMatching.setMatchOnStreetName(Boolean.valueOf(ret));
            }

            ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MUST_MATCH_INPUT_FIELDS);
            if (ret != null) {
                fieldsMatching.setMatchOnInputFields(Boolean.valueOf(ret));
            }
        }
        return fieldsMatching;
    }

    /**
     * Returns the match mode for the supplied iso3 country code.  Overrides for USA are parsed as
     * {@link com.mapinfo.geocode.api.USAMatchMode}, all others as {@link com.mapinfo.geocode.api.StandardMatchMode}.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public MatchMode getMatchMode(final String country) {
        if (!StringUtils.isEmpty(country)) {
            final String ret = getCustomPreferences().get(country.toUpperCase() + OVERRIDE_MATCH_MODE);
            if (ret != null) {
                // Only "USA", in any case, reads the stored name as a USAMatchMode; every other
                // country reads it as a StandardMatchMode. The stored name must therefore be one
                // known to the type chosen by the country.
                if ("USA".equalsIgnoreCase(country)) {
                    return USAMatchMode.valueOf(ret);
                }
                return StandardMatchMode.valueOf(ret);
            }
        }
        return getMatchMode();
    }

    /**
     * Returns the client locale of the supplied iso3 country code as a string.
     *
     * @param country iso3 country code
     * @return setting value
     */
    public String getClientLocaleString(final String country) {
        // getClientLocale(country) already falls back to the base locale, so the base string is
        // used only when that is null too.
        final Locale locale = getClientLocale(country);
        if (locale != null) {
            return locale.toString();
        }
        return getClientLocaleString();
    }

    /**
     * Sets the maximum number of returned ranges for the supplied iso3 country code.
     *
     * @param count   maximum number of ranges to return
     * @param country iso3 country code
     */
    public void setMaxReturnedRanges(final int count, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MAX_RETURNED_RANGES, String.valueOf(count));
        } else {
            setMaxReturnedRanges(count);
        }
    }

    /**
     * Sets whether to fall back to a geographic match.
     *
     * @param bFallback true to fall back to geographic matching, otherwise false.
     * @param country   iso3 country code
     */
    public void setFallbackToGeographic(final boolean bFallback, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_FALLBACK_TO_GEOGRAPHIC, String.valueOf(bFallback));
        } else {
            setFallbackToGeographic(bFallback);
        }
    }

    /**
     * Sets whether to fall back to a postal match.
     *
     * @param bFallback true to fall back to postal matching, otherwise false.
     * @param country   iso3 country code
     */
    public void setFallbackToPostal(final boolean bFallback, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_FALLBACK_TO_POSTAL, String.valueOf(bFallback));
        } else {
            setFallbackToPostal(bFallback);
        }
    }

    /**
     * Return only the top 'best' candidates.
     *
     * @param max     number to return
     * @param country iso3 country code
     */
    public void setMaxReturnedCandidates(final int max, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MAX_RETURNED_CANDIDATES, String.valueOf(max));
        } else {
            setMaxReturnedCandidates(max);
        }
    }

    /**
     * Sets whether the place name must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchPlaceName(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_PLACE_NAME, String.valueOf(mustMatch));
        } else {
            // With no country, the base must-match fields are changed in place. GeocodeMatchFields
            // are created and attached first when none exist, and each must-match setter below
            // does the same.
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnPlaceName(mustMatch);
        }
    }

    /**
     * Sets whether the address number must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchAddressNumber(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_ADDRESS_NUMBER, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAddressNumber(mustMatch);
        }
    }

    /**
     * Sets whether the street name must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchStreetName(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_STREET_NAME, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnStreetName(mustMatch);
        }
    }

    /**
     * Sets whether area name 1 must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchAreaName1(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME1, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAreaName1(mustMatch);
        }
    }

    /**
     * Sets whether area name 2 must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchAreaName2(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME2, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAreaName2(mustMatch);
        }
    }


    /**
     * Sets whether area name 3 must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchAreaName3(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME3, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAreaName3(mustMatch);
        }
    }

    public void setMustMatchAreaName4(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_AREA_NAME4, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAreaName4(mustMatch);
        }
    }

    /**
     * Sets whether postal code 1 must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchPostCode1(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE1, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnPostCode1(mustMatch);
        }
    }

    /**
     * Sets whether postal code 2 must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchPostCode2(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_POST_CODE2, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnPostCode2(mustMatch);
        }
    }

    /**
     * Sets whether all street fields must match.
     *
     * @param mustMatch either true or false
     * @param country   iso3 country code
     */
    public void setMustMatchAllStreetFields(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_ALL_STREET_FIELDS, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnAllStreetFields(mustMatch);
        }
    }

    /**
     * Sets the 'must match' input fields override.
     *
     * @param mustMatch match status, true or false.
     * @param country   iso3 country code
     */
    public void setMustMatchInputFields(final boolean mustMatch, final String country) {
        if (!StringUtils.isEmpty(country)) {
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MUST_MATCH_INPUT_FIELDS, String.valueOf(mustMatch));
        } else {
            FieldsMatching fieldsMatching = getMustMatchFields();
            if (fieldsMatching == null) {
                fieldsMatching = new GeocodeMatchFields();
                setMustMatchFields(fieldsMatching);
            }
            fieldsMatching.setMatchOnInputFields(mustMatch);
        }
    }

    /**
     * Overridable match level to use for matching/scoring.
     *
     * @param mode    {@link com.mapinfo.geocode.api.USAMatchMode} or {@link com.mapinfo.geocode.api.StandardMatchMode}
     *                used to override the default {@link com.mapinfo.geocode.api.MatchMode} setting for a specific country.
     * @param country iso3 country code
     */
    public void setMatchMode(final MatchMode mode, final String country) {
        if (!StringUtils.isEmpty(country)) {
            // With a country, mode must not be null. It is stored by name() and read back by
            // getMatchMode(String) with valueOf of the type chosen by that country.
            getCustomPreferences().put(country.toUpperCase() + OVERRIDE_MATCH_MODE, mode.name());
        } else {
            setMatchMode(mode);
        }
    }

    /**
     * This class adds no instance fields, so equality stays that of GeocoderPreferences.
     */
    @Override
    public boolean equals(final Object o) {
        return super.equals(o);
    }

    /**
     * Kept in step with equals, which also delegates to GeocoderPreferences.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Identifies if any of the individual values have a country override defined with the
     * iso3 code as the key prefix.
     *
     * @param country iso3 country code
     * @return true if one or more of the overrides are defined for this country.
     */
    public boolean hasOverridesForCountry(String country) {

        // Only 3-character codes are considered; any other length, null or empty gives false.
        if (!StringUtils.isEmpty(country) && country.length() == 3) {

            // upper case the country for compare
            country = country.toUpperCase();

            final Map<String, String> custom = getCustomPreferences();

            // A null or empty custom map means there are no overrides.
            if (custom != null && !custom.isEmpty()) {
                for (final String key : custom.keySet()) {
                    // A key qualifies only in the form "XXX.name" with at least one character
                    // after the dot. With a 3-character country and the dot at index 3, startsWith
                    // matches the whole prefix. "USA.distance" matches "usa", while "USAX.y" fails
                    // the dot test.
                    if (key.length() >= 5 && key.charAt(3) == '.') {

                        // does it start with the iso3+'.' prefix
                        if (key.startsWith(country)) {
                            // Returns at the first match, so further keys are not scanned.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the subset of the custom preferences keys as a new map which are prefixed with the supplied
     * iso3 country code.
     *
     * @param country same as iso3 country codes
     * @return sub set map of the original custom preferences map, or null if there is none
     */
    public Map<String, String> getOverridesForCountry(String country) {

        // Returns null, not an empty map, when the country is not 3 characters long or nothing
        // matches, so callers must check for null.
        Map<String, String> map = null;

        if (!StringUtils.isEmpty(country) && country.length() == 3) {

            // upper case the country for compare
            country = country.toUpperCase();

            final Map<String, String> custom = getCustomPreferences();

            if (custom != null && !custom.isEmpty()) {
                for (final Map.Entry<String, String> entry : custom.entrySet()) {
                    final String key = entry.getKey();
                    // Same key shape as in hasOverridesForCountry: "XXX." followed by at least one
                    // character.
                    if (key.length() >= 5 && key.charAt(3) == '.') {
                        if (key.startsWith(country)) {
                            if (map == null) {
                                map = new HashMap<>();
                            }
                            // Keys keep their "XXX." prefix and values stay as stored text, not
                            // parsed.
                            map.put(key, entry.getValue());
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Builds the settings for a request using the supplied country as the override
     * indexes and values.
     * <p>
     * The overrides of the supplied country are interpreted into the actual setting types of a copy
     * of these settings, and all country prefixed keys are removed from the copy's custom preferences.
     * </p>
     *
     * @param country same as iso3 country code
     * @return a copy of these settings
     */
    public Preferences buildPreferenceOverridesForCountry(final String country) {

        final Preferences preferencesCopy = new GeocoderPreferences(this);

        // With no country, the copy is returned as built, with all prefixed keys still in its
        // custom preferences.
        if (StringUtils.isEmpty(country)) {
            return preferencesCopy;
        }

        String localCountry = country;

        if (localCountry != null) {
            localCountry = localCountry.toUpperCase();
        }

        final Map<String, String> custom = preferencesCopy.getCustomPreferences();

        // Nothing to interpret or strip.
        if (custom == null || custom.isEmpty()) {
            return preferencesCopy;
        }

        final HashSet<String> deleteKeys = new HashSet<>();
        final HashMap<String, String> addCustoms = new HashMap<>();

        for (final Map.Entry<String, String> entry : custom.entrySet()) {
            final String key = entry.getKey();

            // Every key shaped like "XXX.name" is queued for removal, whatever country it belongs
            // to. The returned copy therefore carries no per-country keys at all, only the
            // interpreted values of the requested country. Keys are removed after the loop,
            // because the standard Java maps do not allow changes while their entry set is being
            // iterated.
            if (key.length() > 4 && key.charAt(3) == '.') {
                // will be cleaned up at the end of loop
                deleteKeys.add(key);
            }

            // localCountry is upper case, so keys stored with a lower-case prefix are never
            // interpreted, though they are still removed.
            if (localCountry != null && key.startsWith(localCountry)) {

                // strip the iso3 prefix, keeping the leading dot of the setting name
                final String partial = key.substring(3);

                final String value = entry.getValue();

                // partial keeps the leading dot, so "USA.distance" gives ".distance", which is how
                // the keyIndexes entries are spelled. A name not in the list gives -1 and reaches
                // the default branch.
                final int idx = keyIndexes.indexOf(partial);

                switch (idx) {
                    case SET_CLIENT_CSYSNAME:
                        preferencesCopy.setClientCoordSysName(value);
                        break;

                    case SET_CLIENT_LOCALE:
                        preferencesCopy.setClientLocale(FlatLocale.getLocale(value));
                        break;

                    case SET_CORNER_OFFSET:
                        preferencesCopy.setCornerOffset(Double.valueOf(value));
                        break;

                    case SET_CORNER_OFFSET_UNITS:
                        preferencesCopy.setCornerOffsetUnits(DistanceUnit.fromValue(value));
                        break;

                    case SET_DISTANCE:
                        preferencesCopy.setDistance(Double.valueOf(value));
                        break;

                    case SET_DISTANCE_UNITS:
                        preferencesCopy.setDistanceUnits(DistanceUnit.fromValue(value));
                        break;

                    case SET_FALLBACK_GEO:
                        preferencesCopy.setFallbackToGeographic(Boolean.valueOf(value));
                        break;

                    case SET_FALLBACK_POSTAL:
                        preferencesCopy.setFallbackToPostal(Boolean.valueOf(value));
                        break;

                    case SET_MATCH_MODE:
                        // The value is first parsed as a USAMatchMode for every country. Only CASS
                        // and INTERACTIVE are kept as USA modes. Any other name is parsed again as
                        // the StandardMatchMode of the same name. Unlike getMatchMode(String), the
                        // choice here depends on the value, not on the country.
                        MatchMode mode = USAMatchMode.valueOf(value);
                        if (mode == USAMatchMode.CASS || mode == USAMatchMode.INTERACTIVE) {
                            preferencesCopy.setMatchMode(mode);
                        } else {
                            mode = StandardMatchMode.valueOf(value);
                            preferencesCopy.setMatchMode(mode);
                        }
                        break;

                    case SET_MAX_CANDS:
                        preferencesCopy.setMaxReturnedCandidates(Integer.parseInt(value));
                        break;

                    case SET_MAX_RANGE_UNITS:
                        preferencesCopy.setMaxReturnedRangeUnits(Integer.parseInt(value));
                        break;

                    case SET_MAX_RANGES:
                        preferencesCopy.setMaxReturnedRanges(Integer.parseInt(value));
                        break;

                    case SET_RETURN_ALL_INFO:
                        preferencesCopy.setReturnAllCandidateInfo(Boolean.valueOf(value));
                        break;

                    case SET_STREET_OFFSET:
                        preferencesCopy.setStreetOffset(Double.valueOf(value));
                        break;

                    case SET_STREET_OFFSET_UNITS:
                        preferencesCopy.setStreetOffsetUnits(DistanceUnit.fromValue(value));
                        break;

                    case SET_MUST_MATCH_ADDRESS_NUMBER:
                        preferencesCopy.getMustMatchFields().setMatchOnAddressNumber(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_ALL_STREET_FIELDS:
                        preferencesCopy.getMustMatchFields().setMatchOnAllStreetFields(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_AREA_NAME1:
                        preferencesCopy.getMustMatchFields().setMatchOnAreaName1(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_AREA_NAME2:
                        preferencesCopy.getMustMatchFields().setMatchOnAreaName2(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_AREA_NAME3:
                        preferencesCopy.getMustMatchFields().setMatchOnAreaName3(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_AREA_NAME4:
                        preferencesCopy.getMustMatchFields().setMatchOnAreaName4(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_PLACE_NAME:
                        preferencesCopy.getMustMatchFields().setMatchOnPlaceName(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_POST_CODE1:
                        preferencesCopy.getMustMatchFields().setMatchOnPostCode1(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_POST_CODE2:
                        preferencesCopy.getMustMatchFields().setMatchOnPostCode2(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_STREET_NAME:
                        preferencesCopy.getMustMatchFields().setMatchOnStreetName(Boolean.valueOf(value));
                        break;

                    case SET_MUST_MATCH_INPUT:
                        preferencesCopy.getMustMatchFields().setMatchOnInputFields(Boolean.valueOf(value));
                        break;

                    case SET_RETURN_ALL_CUSTOM_FIELDS:
                        preferencesCopy.getReturnFieldsDescriptor().setReturnAllCustomFields(Boolean.valueOf(value));
                        break;

                    case SET_RETURN_CUSTOM_FIELD_KEYS:
                        // Same separators as in getReturnFieldsDescriptor(String). Empty tokens
                        // are skipped and duplicates collapse, so "a, b;;a" gives {a, b}. A value
                        // made only of separators sets an empty key set here, whereas
                        // getReturnFieldsDescriptor(String) leaves the keys unchanged in that
                        // case.
                        final StringTokenizer st = new StringTokenizer(value, " ,|;\t");
                        final HashSet<String> keys = new HashSet<>();
                        while (st.hasMoreTokens()) {
                            keys.add(st.nextToken());
                        }
                        preferencesCopy.getReturnFieldsDescriptor().setKeysOfCustomFieldsToReturn(keys);
                        break;

                    case SET_RETURN_MATCH_DESCRIPTOR:
                        preferencesCopy.getReturnFieldsDescriptor().setReturnMatchDescriptor(Boolean.valueOf(value));
                        break;

                    case SET_RETURN_STREET_ADDRESS_FIELDS:
                        preferencesCopy.getReturnFieldsDescriptor().setReturnStreetAddressFields(Boolean.valueOf(value));
                        break;

                    case SET_RETURN_UNIT_INFORMATION:
                        preferencesCopy.getReturnFieldsDescriptor().setReturnUnitInformation(Boolean.valueOf(value));
                        break;

                    default:
                        // Names this class does not interpret are kept, re-added under the text
                        // after the four-character "XXX." prefix. For example, "USA.myKey" becomes
                        // "myKey".
                        addCustoms.put(key.substring(4), value);
                        break;
                }
            }
        }

        // Additions run before the removals below. If a stripped name equals a prefixed key of the
        // original map, it is removed again. For example, "USA.GBR.x" yields "GBR.x", which is
        // deleted when "GBR.x" was itself an original key.
        for (final Map.Entry<String, String> entry : addCustoms.entrySet()) {

            preferencesCopy.addCustomPreference(entry.getKey(), entry.getValue());
        }

        // Only names gathered from the original map are removed, and only from the map obtained
        // from the copy before the loop.
        for (final String key : deleteKeys) {

            custom.remove(key);
        }

        return preferencesCopy;
    }

    /**
     * Converts between a Locale and the flat ';'-separated text stored for client locale
     * overrides.
     */
    private static class FlatLocale {
        public static String getString(final Locale locale) {
            // A null locale gives null text.
            if (locale == null) {
                return null;
            }

            final String language = locale.getLanguage();
            final String country = locale.getCountry();
            final String variant = locale.getVariant();

            final StringBuilder stringBuilder = new StringBuilder(language);

            // Locale.getCountry() and getVariant() return empty strings rather than null, so this
            // block always runs and the text always ends with ';'. For example, Locale("en", "US")
            // gives "en;US;;" and Locale("en", "US", "POSIX") gives "en;US;POSIX;".
            if (country != null) {
                stringBuilder.append(';');
                stringBuilder.append(country);

                if (variant != null) {
                    stringBuilder.append(';');
                    stringBuilder.append(variant);
                }

                stringBuilder.append(';');
            }

            return stringBuilder.toString();
        }

        public static Locale getLocale(final String value) {
            // Null text gives a null Locale. getClientLocale(String) only calls this with a
            // stored, non-null value.
            if (value == null) {
                return null;
            }

            // StringTokenizer drops empty tokens, so "en;US;;" reads back as language "en",
            // country "US" and an empty variant. Any part that is missing defaults to "".
            final StringTokenizer st = new StringTokenizer(value, ";");
            final String language = st.hasMoreTokens() ? st.nextToken() : "";
            final String country = st.hasMoreTokens() ? st.nextToken() : "";
            final String variant = st.hasMoreTokens() ? st.nextToken() : "";

            return new Locale(language, country, variant);
        }
    }
}
