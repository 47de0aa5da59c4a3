/*
 * Stand-in for the GeoStan USA geocoding engine (com.pb.geocoder.geostan), which can't be had here: geocodes
 * against the plain dictionary records (see DictionaryRecord) of the USA settings, with the record search of the
 * MapMarker stand-in (RecordSearch).
 */
package com.pb.geocoder.geostan;

import com.mapinfo.geocode.CountrySupport;
import com.mapinfo.geocode.GeocoderDictionary;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.DataType;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.mapmarker.common.dp.RecordSearch;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.geocode.adapter.MapMarkerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class GeoStanGeocoder implements GeocodingAPI {

    private static final String USA = "USA";

    private final Properties settings;
    private final List<DictionaryRecord> records;

    /** @param settings the USA settings (DICTIONARY_COUNT, DICTIONARY_PATHn) */
    public GeoStanGeocoder(Properties settings) {
        this.settings = settings;
        this.records = DictionaryRecord.readSettings(settings);
    }

    @Override
    public Response geocode(GeocodeType type, Address address, Preferences preferences) {
        GeocodeConstraints constraints = new GeocodeConstraints();
        constraints.setFallbackToPostal(preferences.isFallbackToPostal());
        constraints.setFallbackToGeographic(preferences.isFallbackToGeographic());
        FieldsMatching mustMatch = preferences.getMustMatchFields();
        constraints.setMustMatchInput(mustMatch.isMatchOnInputFields());
        constraints.setMustMatchAddressNumber(mustMatch.isMatchOnAddressNumber());
        constraints.setMustMatchPostalCode(mustMatch.isMatchOnPostCode1());
        constraints.setMustMatchArea1(mustMatch.isMatchOnAreaName1());
        constraints.setMustMatchArea2(mustMatch.isMatchOnAreaName2());
        constraints.setMustMatchArea3(mustMatch.isMatchOnAreaName3());
        constraints.setMustMatchArea4(mustMatch.isMatchOnAreaName4());
        int searchType = type == GeocodeType.POSTAL ? 1 : type == GeocodeType.GEOGRAPHIC ? 4 : 0;
        ParsedInputAddress parsed = RecordSearch.parse(MapMarkerAdapter.convertToMapMarkerAddress(address));
        Response response = response(RecordSearch.match(searchType, parsed, records, USA, constraints),
                preferences.getMaxReturnedCandidates());
        response.getCandidates().forEach(c -> c.getAddress().getCustomFields().put("MATCH_CODE",
                matchCode(c.getMatchedFields())));
        String[][] parsedInput = {{"ADDRESS_NUMBER", parsed.getAddressNumber()}, {"STREET_NAME", parsed.getMainAddress()},
                {"AREA_NAME_1", parsed.getAreaName1()}, {"AREA_NAME_3", parsed.getAreaName3()},
                {"POST_CODE_1", parsed.getPostCode1()}, {"COUNTRY", parsed.getCountry()}};
        for (String[] value : parsedInput) {
            if (StringUtils.isNotEmpty(value[1])) {
                response.getCustomValues().put("PARSED_INPUT_" + value[0], value[1]);
            }
        }
        return response;
    }

    /**
     * The match code of a candidate: its level (S address number, H street without the number, Z postcode, G area),
     * then a hex digit of the location fields the input did not match (1 postcode, 2 city, 4 state) and one of the
     * street fields it did not match (1 type, 2 pre-directional, 4 post-directional, 8 name).
     */
    private static String matchCode(FieldsMatching matched) {
        char level = matched.isMatchOnAddressNumber() ? 'S' : matched.isMatchOnStreetName() ? 'H'
                : matched.isMatchOnPostCode1() ? 'Z' : 'G';
        int location = (matched.isMatchOnPostCode1() ? 0 : 1) | (matched.isMatchOnAreaName3() ? 0 : 2)
                | (matched.isMatchOnAreaName1() ? 0 : 4);
        int street = (matched.isMatchOnStreetType() ? 0 : 1) | (matched.isMatchOnStreetDirectional() ? 0 : 6)
                | (matched.isMatchOnStreetName() ? 0 : 8);
        return level + Integer.toHexString(location).toUpperCase() + Integer.toHexString(street).toUpperCase();
    }

    /** The records within the preferences' distance of the point, nearest first. */
    @Override
    public Response reverseGeocode(IPoint point, String country, Preferences preferences) {
        double metres = new Length(preferences.getDistance(), preferences.getDistanceUnits().getLinearUnit())
                .getValue(LinearUnit.METER);
        return response(RecordSearch.near(records, USA, point.getCopy(CoordSysConstants.longLatWGS84).getDirectPosition(),
                metres, preferences.isFallbackToPostal() || preferences.isFallbackToGeographic()),
                preferences.getMaxReturnedCandidates());
    }

    /** The record whose key is the key's value, whatever the key type. */
    @Override
    public Response keyLookup(KeyType keyType, Key key, Preferences preferences) {
        return response(RecordSearch.byKey(records, USA, key.getValue()), 0);
    }

    /** @param max the maximum number of candidates; 0 or less for no limit */
    private static Response response(List<? extends CandidateAddress> found, int max) {
        List<Candidate> candidates = found.stream().limit(max > 0 ? max : found.size()).map(GeoStanCandidate::new)
                .collect(Collectors.toCollection(ArrayList::new));
        return new GeoStanResponse(candidates, found.size());
    }

    /** One dictionary per DICTIONARY_PATHn, described by its dictionarydesc.properties. */
    @Override
    public List<Dictionary> getConfiguredDictionaries() {
        List<Dictionary> dictionaries = new ArrayList<>();
        int count = Integer.parseInt(settings.getProperty("DICTIONARY_COUNT", "0"));
        for (int i = 1; i <= count; i++) {
            String path = settings.getProperty("DICTIONARY_PATH" + i);
            Properties description = RecordSearch.readDescription(path);
            GeocoderDictionary dictionary = new GeocoderDictionary();
            dictionary.setDescription(description.getProperty("description"));
            dictionary.setVintage(description.getProperty("vintage"));
            dictionary.setSource(description.getProperty("provider"));
            dictionary.setProduct(description.getProperty("productCode"));
            dictionary.setRegion(description.getProperty("region"));
            dictionary.setPath(path);
            dictionary.setCustomDictionary(Boolean.parseBoolean(description.getProperty("customDictionary")));
            CountrySupport support = new CountrySupport();
            support.setSupportedCountries(new HashSet<>(Collections.singleton(USA)));
            support.setSupportedDataTypes(Stream.of(DataType.values())
                    .filter(dataType -> dataType.name().equalsIgnoreCase(description.getProperty("dataType")))
                    .collect(Collectors.toCollection(HashSet::new)));
            dictionary.setCountrySupportInformation(new HashSet<>(Collections.singleton(support)));
            dictionaries.add(dictionary);
        }
        return dictionaries;
    }

    /**
     * Releases nothing in this stub, which holds only the settings and the records read when it is
     * built; the GeoStan engine frees its own resources here.
     */
    @Override
    public void close() {
    }

    /**
     * This method and each method below it throw in this stub, for batch geocoding, reverse
     * geocoding from bare coordinates, batch key look-ups, per-country dictionaries and
     * capabilities, where the GeoStan engine returns an answer.
     */
    @Override
    public List<Response> geocodeMultiple(GeocodeType type, List<Address> addresses, Preferences preferences) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Response reverseGeocode(double x, double y, String coordSys, String country, Preferences preferences) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Response> reverseGeocodeMultiple(List<Points> points, Preferences preferences) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Response> keyLookupMultiple(KeyType keyType, List<Key> keys, Preferences preferences) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Dictionary> getConfiguredDictionaries(String country) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CapabilitiesResponse getCapabilities() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CapabilitiesResponse getCapabilities(String country) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CapabilitiesResponse getCapabilities(String country, String operation) {
        throw new UnsupportedOperationException();
    }
}
