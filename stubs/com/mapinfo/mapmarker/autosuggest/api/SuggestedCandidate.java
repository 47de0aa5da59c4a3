/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: one suggestion made from a dictionary record. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.midev.geometry.DirectPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

class SuggestedCandidate implements ISuggestedCandidate {

    /** The record columns a typed word can match, in the order they are tried, with their field names and ids. */
    static final String[] COLUMNS = {"place", "number", "street", "area4", "area3", "area2", "area1", "postcode", "postcode2", "category"};
    static final String[] NAMES = {"PlaceName", "AddressNumber", "StreetName", "AreaName4", "AreaName3", "AreaName2", "AreaName1",
        "PostCode1", "PostCode2", "Category"};
    static final int[] IDS = {7, 4, 8, 19, 18, 17, 16, 15, 201, 0};

    final DictionaryRecord record;
    private final String country;
    private final int type;
    final Map<String, Integer> matchedFields = new LinkedHashMap<>();
    final Map<String, String> matchedCharacters = new LinkedHashMap<>();
    DirectPosition location;
    double distanceMetres = -1;
    double distance = -1;
    IAutoSuggestConstraints.DistanceUnits distanceUnits;

    SuggestedCandidate(DictionaryRecord record, String country, int type) {
        this.record = record;
        this.country = country;
        this.type = type;
    }

    @Override
    public String getFormattedStreetAddress() {
        return join(" ", record.get("number"), record.get("street"));
    }

    @Override
    public String getFormattedLocationAddress() {
        return join(" ", record.get("area4"), record.get("area3"), record.get("area1"), record.get("postcode"));
    }

    @Override
    public String getFormattedLocationAddress(boolean preferred) {
        return getFormattedLocationAddress();
    }

    @Override
    public String getFormattedString() {
        return join(", ", record.get("place"), getFormattedStreetAddress(), getFormattedLocationAddress());
    }

    @Override
    public String getFormattedString(boolean preferred) {
        return getFormattedString();
    }

    @Override
    public List<ISuggestedCandidateRange> getSuggestedRangeList() {
        return new ArrayList<>();
    }

    @Override
    public DirectPosition getLocationPoint() {
        return location;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getAreaName1() {
        return record.get("area1");
    }

    @Override
    public String getAreaName2() {
        return record.get("area2");
    }

    @Override
    public String getAreaName3() {
        return record.get("area3");
    }

    @Override
    public String getAreaName4() {
        return record.get("area4");
    }

    @Override
    public String getAreaName1(boolean preferred) {
        return getAreaName1();
    }

    @Override
    public String getAreaName2(boolean preferred) {
        return getAreaName2();
    }

    @Override
    public String getAreaName3(boolean preferred) {
        return getAreaName3();
    }

    @Override
    public String getAreaName4(boolean preferred) {
        return getAreaName4();
    }

    @Override
    public String getName() {
        return record.get("place");
    }

    @Override
    public String getFieldValue(int fieldId) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == fieldId) {
                return record.get(COLUMNS[i]);
            }
        }
        return null;
    }

    @Override
    public String getPostCode() {
        return record.get("postcode");
    }

    @Override
    public String getAddressNumber() {
        return record.get("number");
    }

    @Override
    public Map<String, String> getAdditionalFields() {
        Map<String, String> fields = new HashMap<>();
        if (record.get("key") != null) {
            fields.put("FEATUREID", record.get("key"));
        }
        return fields;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getCategory() {
        return record.get("category");
    }

    @Override
    public String getSubCategory() {
        return null;
    }

    @Override
    public String getBrandName() {
        return null;
    }

    @Override
    public boolean isFromUserDictionary() {
        return false;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public IAutoSuggestConstraints.DistanceUnits getDistanceUnits() {
        return distanceUnits;
    }

    @Override
    public Map<String, String> getMatchedFieldCharacters() {
        return Collections.unmodifiableMap(matchedCharacters);
    }

    @Override
    public Map<String, Integer> getMatchedFields() {
        return Collections.unmodifiableMap(matchedFields);
    }

    private static String join(String separator, String... parts) {
        StringJoiner joiner = new StringJoiner(separator);
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                joiner.add(part);
            }
        }
        return joiner.toString();
    }
}
