package com.pb.geocode.converter;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodeAddress;
import com.mapinfo.geocode.GeocodeMatchFields;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.GeoSerialize;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.ReturnFieldsDescriptor;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.ICandidateRangeIterator;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.coordsys.factory.CoordSysFactory;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.geocode.metadata.MatchScoreCalculator;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocoding.config.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * InternalCandidate represents a candidate match in MapInfo MapMarker.
 */
public class InternalCandidate extends Candidate {


    // Reverse Geocode constants
    public static final String REVERSE_GEOCODE_DISTANCE = "REVERSE_GEOCODE_DISTANCE";

    public static final String REVERSE_GEOCODE_DISTANCE_UNIT = "REVERSE_GEOCODE_DISTANCE_UNIT";

    /**
     * This instance is shared by every candidate whose coordinate system is epsg:4326.
     */
    private static final SpatialInfo SPATIAL_INFO = new SpatialInfo(CoordSysConstants.longLatWGS84);

    private static final String COORD_SYS_NAME = "epsg:4326";

    private static final String PB_KEY = "PB_KEY";
    private static final String BUILDING = "BUILDING";

    private final Address address = new GeocodeAddress();
    private final List<com.mapinfo.geocode.api.CandidateRange> ranges = new ArrayList<com.mapinfo.geocode.api.CandidateRange>();
    /**
     * This must be set before copyAdditionalFields runs, because the language fallback reads the
     * configuration through it.
     */
    ConfigurationManager manager;
    private String formattedStreetAddress;

    private String formattedLocationAddress;

    private IPoint point;

    private String identifier;

    private String formattedAddress;

    private String precisionCode;

    private String sourceDictionary;

    private int precisionLevel;

    private FieldsMatching matchedFields;

    /**
     * Construct from MapMarker candidate and pass in needed system objects.
     * @param mmCand the MapMarker candidate
     * @throws GeocodingException
     */
    public InternalCandidate(CandidateAddress mmCand, ConfigurationManager manager) throws GeocodingException {
        // Null preferences mean every field group is returned, but shouldReturnField reports
        // false, so the match score keys are not requested.
        this(mmCand, null, null, manager);
    }

    /**
     * Construct a candidate from a MapMarker candidate, preferences, the parsed input address, and pass in needed
     * system objects.
     * @param mmCand     the MapMarker candidate
     * @param parsedAddress a ParsedInputAddress from MapMarker
     * @throws GeocodingException
     */
    @SuppressWarnings("unused")
    public InternalCandidate(CandidateAddress mmCand, Preferences preferences, ParsedInputAddress parsedAddress, ConfigurationManager manager) throws GeocodingException {
        this.manager = manager;
        if (mmCand == null) {
            throw new GeocodingException("Null candidate passed to constructor", ExceptionCode.REQUIRED_PARAMETER_MISSING);
        }

        // With no preferences, or when all candidate info is requested, the descriptor stays null
        // and every return flag below becomes true.
        ReturnFieldsDescriptor returnFieldsDescriptor = null;
        if (null != preferences && !preferences.isReturnAllCandidateInfo()) {
            returnFieldsDescriptor = preferences.getReturnFieldsDescriptor();
        }

        boolean returnMatchDescriptor = (null == returnFieldsDescriptor) || returnFieldsDescriptor.isReturnMatchDescriptor();

        boolean returnStreetFields = (null == returnFieldsDescriptor) || returnFieldsDescriptor.isReturnStreetAddressFields();
        boolean returnUnitFields = (null == returnFieldsDescriptor) || returnFieldsDescriptor.isReturnUnitInformation();

        formattedStreetAddress = mmCand.getFormattedStreetAddress();
        if (null != formattedStreetAddress)
            address.setMainAddressLine(this.formattedStreetAddress);

        formattedLocationAddress = mmCand.getFormattedLocationAddress();
        if (null != formattedLocationAddress) {
            address.setAddressLastLine(this.formattedLocationAddress);
        }

        // The configured dictionary number is stored as a zero-based string, so dictionary 3
        // becomes "2". The language lookup in copyAdditionalFields is keyed by this value.
        sourceDictionary = String.valueOf(mmCand.getConfiguredDictionaryNumber() - 1);
        copyAddressInformation(mmCand, returnStreetFields, preferences);
        // The dictionary index computed just above must already be set here, and so must manager,
        // because the language fallback inside this call reads both.
        copyAdditionalFields(mmCand, returnFieldsDescriptor, sourceDictionary);
        // Match flags are copied when the match descriptor, all custom fields or the match score
        // is requested. Otherwise matchedFields stays null.
        if (returnMatchDescriptor ||
                ((null != returnFieldsDescriptor) && returnFieldsDescriptor.isReturnAllCustomFields()) || shouldReturnField(MatchScoreCalculator.MATCH_SCORE, preferences)) {
            copyMatchingInformation(mmCand);
        }
        // Unit type and value survive only when ranges are copied and unit information is
        // requested. Every other path clears them to null.
        if (needToCopyRanges(mmCand)) {
            copyRangeInformation(mmCand, parsedAddress);
            // Units
            if (returnUnitFields) {
                if (mmCand.getUnitType() != null) {
                    address.setUnitType(mmCand.getUnitType());
                }
                if (mmCand.getUnitValue() != null) {
                    address.setUnitValue(mmCand.getUnitValue());
                }
            } else {
                address.setUnitType(null);
                address.setUnitValue(null);
            }
        } else {
            address.setUnitType(null);
            address.setUnitValue(null);
        }

        precisionCode = mmCand.getPrecisionCode();

        identifier = mmCand.getSegmentID();

        precisionLevel = mmCand.getLocationPrecision();
        SpatialInfo si = SPATIAL_INFO;
        // The name is compared ignoring case. A WGS84 candidate reuses the shared SpatialInfo, and
        // any other system gets a new one built from the candidate's own string.
        if (!COORD_SYS_NAME.equalsIgnoreCase(mmCand.getCoordSysString())) {
            si = new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(mmCand.getCoordSysString()));
        }
        point = new Point(si, mmCand.getLocationPoint());
    }

    /**
     * Construct a Candidate from a MapMarker ReverseCandidate and pass in needed system objects.
     * @param mmCand        the MapMarker reverse candidate
     * @throws GeocodingException
     */
    public InternalCandidate(ReverseGeocodeCandidateAddress mmCand, ConfigurationManager manager) throws GeocodingException {
        // Null preferences mean all field groups are returned.
        this(mmCand, null, manager);
    }


    /**
     * Construct a Candidate from a MapMarker ReverseCandidate and pass in needed system objects.
     * @param mmCand        the MapMarker reverse candidate
     * @param preferences  the preferences to use
     * @throws GeocodingException
     */
    @SuppressWarnings("unused")
    public InternalCandidate(ReverseGeocodeCandidateAddress mmCand, Preferences preferences, ConfigurationManager manager) throws GeocodingException {

        if (mmCand == null) {
            throw new GeocodingException("Null candidate passed to constructor", ExceptionCode.REQUIRED_PARAMETER_MISSING);
        }
        this.manager = manager;
        formattedStreetAddress = mmCand.getFormattedStreetAddress();
        if (null != formattedStreetAddress)
            address.setMainAddressLine(this.formattedStreetAddress);

        formattedLocationAddress = mmCand.getFormattedLocationAddress();
        if (null != formattedLocationAddress) {
            address.setAddressLastLine(this.formattedLocationAddress);
        }

        precisionCode = mmCand.getPrecisionCode();
        precisionLevel = mmCand.getLocationPrecision();

        ReturnFieldsDescriptor returnFieldsDescriptor = null;
        if (null != preferences && !preferences.isReturnAllCandidateInfo()) {
            returnFieldsDescriptor = preferences.getReturnFieldsDescriptor();
        }

        boolean returnStreetFields = (null == returnFieldsDescriptor) || returnFieldsDescriptor.isReturnStreetAddressFields();
        boolean returnUnitFields = (null == returnFieldsDescriptor) || returnFieldsDescriptor.isReturnUnitInformation();

        copyAddressInformation(mmCand, returnStreetFields, preferences);

        sourceDictionary = String.valueOf(mmCand.getConfiguredDictionaryNumber() - 1);
        copyAdditionalFields(mmCand, returnFieldsDescriptor, sourceDictionary);
        SpatialInfo si = SPATIAL_INFO;
        if (!COORD_SYS_NAME.equalsIgnoreCase(mmCand.getCoordSysString())) {
            si = new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(mmCand.getCoordSysString()));
        }
        point = new Point(si, mmCand.getLocationPoint());

        final Length pointDist = mmCand.getLength();

        // The distance is always converted to meters, and the unit field is fixed to match,
        // whatever unit the candidate reports.
        address.addCustomField(REVERSE_GEOCODE_DISTANCE, String.valueOf(pointDist.getValue(LinearUnit.METER)));
        address.addCustomField(REVERSE_GEOCODE_DISTANCE_UNIT, DistanceUnit.METERS.toString());

        // Reverse candidates never carry unit type or value.
        address.setUnitType(null);
        address.setUnitValue(null);

        // Copy any candidate ranges
        int rangeCt = mmCand.getNumberOfCandidateRanges();
        // A reverse candidate copies every range and has no parsed input to interpret them
        // against.
        if (rangeCt > 0) {
            final ICandidateRangeIterator it = mmCand.rangeIterator();
            while (it.hasNext()) {
                ranges.add(new CandidateRange(it.next(), null));
            }
        }

    }


    // ----------------
    // PACKAGE METHODS
    // ----------------

    /**
     * Copy address information from MapMarker candidates.
     * @param mmAddress      the MapMarker candidate
     * @param copyAddressFields if the street address fields should be copied as custom fields
     */
    void copyAddressInformation( Object mmAddress, boolean copyAddressFields, Preferences preferences) {
        // Both candidate kinds passed in must be MapMarker common Address instances, or this cast
        // throws ClassCastException.
        com.mapinfo.mapmarker.common.Address mmCand = (com.mapinfo.mapmarker.common.Address) mmAddress;
        // Address
        if (null != mmCand.getPlaceName())
            address.setPlaceName(mmCand.getPlaceName());
        if (null != mmCand.getAreaName1())
            address.setAreaName1(mmCand.getAreaName1());
        if (null != mmCand.getAreaName2())
            address.setAreaName2(mmCand.getAreaName2());
        if (null != mmCand.getAreaName3())
            address.setAreaName3(mmCand.getAreaName3());
        if (null != mmCand.getAreaName4())
            address.setAreaName4(mmCand.getAreaName4());
        if (null != mmCand.getPostCode1())
            address.setPostCode1(mmCand.getPostCode1());
        if (null != mmCand.getPostCode2())
            address.setPostCode2(mmCand.getPostCode2());
        if (null != mmCand.getCountry())
            address.setCountry(mmCand.getCountry());
        if (null != mmCand.getAddressNumber())
            address.setAddressNumber(mmCand.getAddressNumber());
        if (null != mmCand.getMainAddress())
            address.setStreetName(mmCand.getMainAddress());
        Map<String, String> map = address.getCustomFields();
        boolean doMatchScore = shouldReturnField(MatchScoreCalculator.MATCH_SCORE, preferences);
        // Directional and thoroughfare parts are also needed to compute the match score, so they
        // are copied whenever that score is requested, even if street fields are not.
        if (doMatchScore || copyAddressFields) {
            addIfNotEmpty(map, "PRE_DIRECTIONAL", mmCand.getPreDirectional());
            addIfNotEmpty(map, "POST_DIRECTIONAL", mmCand.getPostDirectional());
            addIfNotEmpty(map, "PRE_THOROUGHFARE_TYPE", mmCand.getPreThoroughfareType());
            addIfNotEmpty(map, "POST_THOROUGHFARE_TYPE", mmCand.getPostThoroughfareType());
        }
        if (copyAddressFields) {
            addIfNotEmpty(map, "ADDRESS_ID", mmCand.getAddressID());
            addIfNotEmpty(map, "PRE_ADDRESS", mmCand.getPreAddress());
            addIfNotEmpty(map, "POST_ADDRESS", mmCand.getPostAddress());
            // When both pre and post thoroughfare types are present, the post value wins, because
            // the second put replaces the first.
            addIfNotEmpty(map, "THOROUGHFARE_TYPE", mmCand.getPreThoroughfareType());
            addIfNotEmpty(map, "THOROUGHFARE_TYPE", mmCand.getPostThoroughfareType());
            addIfNotEmpty(map, "MAIN_ADDRESS", mmCand.getMainAddress());
        }
    }

    /**
     * Add a custom field if the value is not null and non-empty
     * @param map   the map to add to
     * @param key   the key
     * @param value the value to add
     */
    protected void addIfNotEmpty(final Map<String, String> map, final String key, final String value) {
        // Null and empty values are skipped, so an existing entry under the same key is never
        // overwritten by an empty value.
        if (null != value && value.length() > 0) {
            map.put(key, value);
        }
    }

    /**
     * Copies any additional fields that have been set in MapMarker, into the data
     * structure returned by candidate.  This puts the attributes in custom fields.
     * @param mmAddress            the MapMarker candidate
     * @param returnFieldsDescriptor        the preferences governing this candidate
     * @param sourceDictionary number of the country dictionary
     */
    @SuppressWarnings("unchecked")
    void copyAdditionalFields(Object mmAddress, ReturnFieldsDescriptor returnFieldsDescriptor, String sourceDictionary) {
        com.mapinfo.mapmarker.common.Address mmCand = (com.mapinfo.mapmarker.common.Address) mmAddress;
        final HashMap rawMap = mmCand.getAdditionalFields();
        boolean limitedFields = (null != returnFieldsDescriptor) && !returnFieldsDescriptor.isReturnAllCustomFields();
        Set<String> selectedFields = limitedFields ? returnFieldsDescriptor.getKeysOfCustomFieldsToReturn() : null;
        boolean isLanguage = false;
        if (null != rawMap) {
            final HashMap<String, String> addFlds = GeocodeUtils.castHashMap(rawMap, String.class, String.class);
            for (Map.Entry<String, String> entry : addFlds.entrySet()) {
                // Only an exact "LANGUAGE" key stops the configured fallback below, even though
                // stored keys are upper-cased.
                if ("LANGUAGE".equals(entry.getKey()))
                    isLanguage = true;
                // Selected keys are matched against the key as MapMarker supplied it, before
                // upper-casing. A null set means every field is kept.
                if (null == selectedFields || selectedFields.contains(entry.getKey())) {
                    address.getCustomFields().put(entry.getKey().toUpperCase(), entry.getValue());
                }
            }
        }
        // Fall back to the configured primary language when MapMarker did not supply one
        if (!isLanguage && (selectedFields == null || selectedFields.contains("LANGUAGE"))) {
            String country = mmCand.getCountry();
            country = manager.getGeocodeConfiguration().getPrimaryCountry(country);
            String language = manager.getPrimaryLanguage(country, sourceDictionary);
            addIfNotEmpty(address.getCustomFields(), "LANGUAGE", language);
        }
        final Map<String, String> map = address.getCustomFields();
        // Generic fields are added whatever the selected custom fields are.
        addIfNotEmpty(map, "GENERIC_FIELD_1", mmCand.getGenericField1());
        addIfNotEmpty(map, "GENERIC_FIELD_2", mmCand.getGenericField2());
        addIfNotEmpty(map, "GENERIC_FIELD_3", mmCand.getGenericField3());
        addIfNotEmpty(map, "GENERIC_FIELD_4", mmCand.getGenericField4());

        // Return PBKEY under the PB_KEY name
        addIfNotEmpty(map, PB_KEY, map.get("PBKEY"));
        // BUILDING is read straight from MapMarker's raw fields, so it appears even when the
        // selected custom fields leave it out. Its value must be a String or the cast fails.
        addIfNotEmpty(map, BUILDING, mmCand.getAdditionalFields() != null ? (String) mmCand.getAdditionalFields().get(BUILDING) : null);
        map.remove("PBKEY");
    }


    /**
     * Copy the range information from the MapMarker Candidate.
     * @param mmCand        the MapMarker candidate
     * @param parsedAddress a ParsedInputAddress from MapMarker
     * @throws GeocodingException
     */
    void copyRangeInformation(CandidateAddress mmCand, ParsedInputAddress parsedAddress) throws GeocodingException {
        // A forward candidate keeps only its first range, which is interpreted against the parsed
        // input address.
        if (null != mmCand.getRangeAt(0)) {
            ranges.add(new com.pb.geocode.converter.CandidateRange(mmCand.getRangeAt(0), parsedAddress));
        }
    }

    /**
     * Copy the matching information from the MapMarker candidate.
     * @param mmCand the MapMarker candidate
     */
    void copyMatchingInformation(CandidateAddress mmCand) {
        matchedFields = new GeocodeMatchFields();
        matchedFields.setMatchOnAddressNumber(mmCand.doesAddressNumberMatch());
        matchedFields.setMatchOnPostCode1(mmCand.doesPostalCode1Match());
        matchedFields.setMatchOnPostCode2(mmCand.doesPostalCode2Match());
        matchedFields.setMatchOnAreaName1(mmCand.doesAreaName1Match());
        matchedFields.setMatchOnAreaName2(mmCand.doesAreaName2Match());
        matchedFields.setMatchOnAreaName3(mmCand.doesAreaName3Match());
        matchedFields.setMatchOnAreaName4(mmCand.doesAreaName4Match());
        matchedFields.setMatchOnStreetName(mmCand.doesStreetNameMatch());
        matchedFields.setMatchOnStreetType(mmCand.doesThoroughfareTypeMatch());
        // A directional the candidate actually has decides the match, with pre taking precedence
        // over post. With neither present, the field counts as matched if either flag is true.
        if (null != mmCand.getPreDirectional()) {
            matchedFields.setMatchOnStreetDirectional(mmCand.doesPreDirectionalMatch());
        } else if (null != mmCand.getPostDirectional()) {
            matchedFields.setMatchOnStreetDirectional(mmCand.doesPostDirectionalMatch());
        } else {
            matchedFields.setMatchOnStreetDirectional(mmCand.doesPostDirectionalMatch() || mmCand.doesPreDirectionalMatch());
        }
        // This must follow the directional step, since it reads the value set there. All four
        // parts have to match.
        matchedFields.setMatchOnAllStreetFields(matchedFields.isMatchOnStreetDirectional() && matchedFields.isMatchOnStreetType()
                && matchedFields.isMatchOnStreetName() && mmCand.doStreetPrefixAndSuffixMatch());
        matchedFields.setMatchOnPlaceName(mmCand.doesPlaceNameMatch());
    }

    /**
     * @return the format formatted street address
     * @link com.mapinfo.geocode.api.Candidate#getFormattedStreetAddress()
     */
    @Override
    public String getFormattedStreetAddress() {
        return formattedStreetAddress;
    }

    /**
     * @param formattedStreetAddress the format formatted street address
     */
    public void setFormattedStreetAddress(String formattedStreetAddress) {
        this.formattedStreetAddress = formattedStreetAddress;
    }

    /**
     * @return the formatted location address
     * @link com.mapinfo.geocode.api.Candidate#getFormattedLocationAddress()
     */
    @Override
    public String getFormattedLocationAddress() {
        return formattedLocationAddress;
    }

    /**
     * @param formattedLocationAddress the formatted location address
     */
    public void setFormattedLocationAddress(String formattedLocationAddress) {
        this.formattedLocationAddress = formattedLocationAddress;
    }

    /**
     * @return the place name
     */
    @Override
    public String getPlaceName() {
        return address.getPlaceName();
    }


    /**
     * @return the area name 1
     */
    @Override
    public String getAreaName1() {
        return address.getAreaName1();
    }

    /**
     * @return the area name 2
     */
    public String getAreaName2() {
        return address.getAreaName2();
    }

    /**
     * @return the area name 3
     */
    @Override
    public String getAreaName3() {
        return address.getAreaName3();
    }

    /**
     * @return the area name 4
     */
    @Override
    public String getAreaName4() {
        return address.getAreaName4();
    }

    /**
     * @return the post code 1
     */
    @Override
    public String getPostCode1() {
        return address.getPostCode1();
    }

    /**
     * @return the post code 2
     */
    public String getPostCode2() {
        return address.getPostCode2();
    }

    /**
     * @return the country
     */
    @Override
    public String getCountry() {
        return address.getCountry();
    }

    /**
     * @return the address address number
     */
    @Override
    public String getAddressNumber() {
        return address.getAddressNumber();
    }

    /**
     * @return the street name
     */
    @Override
    public String getStreetName() {
        return address.getStreetName();
    }

    /**
     * @return the unit type
     */
    public String getUnitType() {
        return address.getUnitType();
    }

    /**
     * @return unit value
     */
    @Override
    public String getUnitValue() {
        return address.getUnitValue();
    }

    /**
     * @return a set with the custom field keys.
     */
    public Set<String> getCustomFieldKeys() {
        return address.getCustomFields().keySet();
    }

    /**
     * @param key of custom field
     * @return the value of the custom field
     */
    @Override
    public String getCustomFieldValue(String key) {
        return address.getCustomFields().get(key);
    }

    /**
     * @return the location point
     * @link com.mapinfo.geocode.api.Candidate#getPoint()
     */
    @Override
    public IPoint getPoint() {
        return point;
    }

    /**
     * @param point the location point
     */
    public void setPoint(IPoint point) {
        this.point = point;
    }

    /**
     * @return the identifier of the geocoded item.
     * @link com.mapinfo.geocode.api.Candidate#getIdentifier
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier the identifier of the geocoded item.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the formatted address
     */
    public String getFormattedAddress() {
        return formattedAddress;
    }


    /**
     * @return the precision code
     * @link com.mapinfo.geocode.api.Candidate#getPrecisionCode
     */
    @Override
    public String getPrecisionCode() {
        return precisionCode;
    }

    /**
     * @param precisionCode the precision code
     */
    public void setPrecisionCode(String precisionCode) {
        this.precisionCode = precisionCode;
    }

    /**
     * @return name of the source dictionary
     * @link com.mapinfo.geocode.api.Candidate#getSourceDictionary
     */
    @Override
    public String getSourceDictionary() {
        return sourceDictionary;
    }

    /**
     * @param sourceDictionary name of the source dictionary
     */
    public void setSourceDictionary(String sourceDictionary) {
        this.sourceDictionary = sourceDictionary;
    }


    /**
     * @return the precision level
     * @link com.mapinfo.geocode.api.Candidate#getPrecisionLevel
     */
    @Override
    public int getPrecisionLevel() {
        return precisionLevel;
    }

    /**
     * @param precisionLevel the precision level
     */
    public void setPrecisionLevel(int precisionLevel) {
        this.precisionLevel = precisionLevel;
    }

    /**
     * @return matched fields
     * @link com.mapinfo.geocode.api.Candidate#getMatchedFields()
     */
    @Override
    public FieldsMatching getMatchedFields() {
        return matchedFields;
    }

    /**
     * @param matchedFields matches fields
     */
    public void setMatchedFields(FieldsMatching matchedFields) {
        this.matchedFields = matchedFields;
    }


    /**
     * @return list of candidate ranges.
     * @link com.mapinfo.geocode.api.Candidate#getRanges()
     */
    @Override
    public List<com.mapinfo.geocode.api.CandidateRange> getRanges() {
        // This returns the backing list itself, so callers who change it change this candidate.
        return ranges;
    }


    /*
     * (non-Javadoc)
     * @see com.mapinfo.geocode.api.Candidate#getAddress()
     */
    @Override
    public Address getAddress() {
        return address;
    }


    // -------------------
    // PRIVATE METHODS
    // -------------------

    /*
     * Ranges are copied only when the result code starts with S8, S7, S5 or SC, or when there is no
     * result code at all.
     */
    private boolean needToCopyRanges(CandidateAddress mmCand) {
        // An empty result code is treated the same as a missing one, so ranges are copied.
        String resultCode = mmCand.getAdditionalFieldForKey("RESULT_CODE");
        if (!StringUtils.isEmpty(resultCode)) {
            return resultCode.startsWith("S8") || resultCode.startsWith("S7") || resultCode.startsWith("S5") || resultCode.startsWith("SC");
        }
        return true;
    }


    @Override
    public Map<String, Object> convertToMap() {
        final Map<String, Object> retVal = new HashMap<String, Object>();
        retVal.put("address", ((GeoSerialize) address).convertToMap());
        retVal.put("formattedStreetAddress", formattedStreetAddress);
        retVal.put("formattedLocationAddress", formattedLocationAddress);
        // A missing point or missing matched fields is written as the string "null", not as a null
        // value.
        retVal.put("point", (null == point) ? "null" : point.toString());
        retVal.put("identifier", identifier);
        retVal.put("precisionCode", precisionCode);
        retVal.put("sourceDictionary", sourceDictionary);
        // Precision level is serialized as a string, for example 3 becomes "3".
        retVal.put("precisionLevel", String.valueOf(precisionLevel));
        retVal.put("matchedFields", (null == matchedFields) ? "null" : ((GeoSerialize) matchedFields).convertToMap());
        List<Object> arrayOfRanges = new ArrayList<Object>();
        for (com.mapinfo.geocode.api.CandidateRange range : ranges) {
            arrayOfRanges.add(range.convertToMap());
        }
        retVal.put("ranges", arrayOfRanges);
        return retVal;
    }

    /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("address", address).append("formattedStreetAddress",
                formattedStreetAddress).append("formattedLocationAddress", formattedLocationAddress).append("point",
                point).append("identifier", identifier).append("formattedAddress", formattedAddress).append("precisionCode",
                precisionCode).append("sourceDictionary", sourceDictionary).append("precisionLevel", precisionLevel).append(
                "matchedFields", matchedFields).append("ranges", ranges).toString();
    }

    /**
     * This is the X or longitude part of point value
     * @return x value
     */
    public Double getX() {
        // With no point this returns NaN rather than null, so callers get a Double either way.
        if (null == getPoint()) return Double.NaN;
        return getPoint().getX();
    }

    /**
     * This is the Y or latitude part of point value
     * @return y value
     */
    public Double getY() {
        if (null == getPoint()) return Double.NaN;
        return getPoint().getY();
    }

    /**
     * Get the coordinate system name
     * @return the name, or null if there is no point.
     */
    public String getCoordinateSystemName() {
        if (null == getPoint()) return null;
        return GeocodeUtils.getSRSName(getPoint().getCoordSys());
    }

    /*
 * (non-Javadoc)
 *
 * @see java.lang.Object#equals(java.lang.Object)
 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any Candidate can be equal to this one, because fields are compared through the
        // Candidate getters. formattedAddress takes no part in the comparison.
        if (!(o instanceof Candidate)) return false;

        Candidate candidate = (Candidate) o;

        if (getPrecisionLevel() != candidate.getPrecisionLevel()) return false;
        if (getAddress() != null ? !getAddress().equals(candidate.getAddress()) : candidate.getAddress() != null)
            return false;
        if (getFormattedStreetAddress() != null ? !getFormattedStreetAddress().equals(candidate.getFormattedStreetAddress()) : candidate.getFormattedStreetAddress() != null)
            return false;
        if (getFormattedLocationAddress() != null ? !getFormattedLocationAddress().equals(candidate.getFormattedLocationAddress()) : candidate.getFormattedLocationAddress() != null)
            return false;
        if (getPoint() != null ? !getPoint().equals(candidate.getPoint()) : candidate.getPoint() != null)
            return false;
        if (getIdentifier() != null ? !getIdentifier().equals(candidate.getIdentifier()) : candidate.getIdentifier() != null)
            return false;
        if (getPrecisionCode() != null ? !getPrecisionCode().equals(candidate.getPrecisionCode()) : candidate.getPrecisionCode() != null)
            return false;
        if (getSourceDictionary() != null ? !getSourceDictionary().equals(candidate.getSourceDictionary()) : candidate.getSourceDictionary() != null)
            return false;
        if (getMatchedFields() != null ? !getMatchedFields().equals(candidate.getMatchedFields()) : candidate.getMatchedFields() != null)
            return false;
        return getRanges() != null ? getRanges().equals(candidate.getRanges()) : candidate.getRanges() == null;

    }

    /*
 * (non-Javadoc)
 *
 * @see java.lang.Object#hashCode()
 */
    @Override
    public int hashCode() {
        // This uses the same fields as equals. Keep the two methods in step when adding a field.
        int result = getAddress() != null ? getAddress().hashCode() : 0;
        result = 31 * result + (getFormattedStreetAddress() != null ? getFormattedStreetAddress().hashCode() : 0);
        result = 31 * result + (getFormattedLocationAddress() != null ? getFormattedLocationAddress().hashCode() : 0);
        result = 31 * result + (getPoint() != null ? getPoint().hashCode() : 0);
        result = 31 * result + (getIdentifier() != null ? getIdentifier().hashCode() : 0);
        result = 31 * result + (getPrecisionCode() != null ? getPrecisionCode().hashCode() : 0);
        result = 31 * result + (getSourceDictionary() != null ? getSourceDictionary().hashCode() : 0);
        result = 31 * result + getPrecisionLevel();
        result = 31 * result + (getMatchedFields() != null ? getMatchedFields().hashCode() : 0);
        result = 31 * result + (getRanges() != null ? getRanges().hashCode() : 0);
        return result;
    }

    /**
     * Whether the given custom field should be returned under the given preferences.
     * @param key the custom field key
     * @param preferences parameters
     * @return boolean
     */
    protected boolean shouldReturnField(String key, Preferences preferences) {
        // Without preferences no individual field is requested, even though the constructors treat
        // missing preferences as "return all groups".
        if (preferences == null) return false;
        if (preferences.isReturnAllCandidateInfo()) return true;
        ReturnFieldsDescriptor rfd = preferences.getReturnFieldsDescriptor();
        if (rfd != null) {
            // When a descriptor exists, its key set must be non-null unless all custom fields are
            // returned.
            return rfd.isReturnAllCustomFields() || rfd.getKeysOfCustomFieldsToReturn().contains(key);
        }
        return false;
    }
}
