/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.GeocodeAddress;
import com.mapinfo.midev.geometry.IPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A match found for a request: its address, point and match information. Engines subclass it and fill the
 * protected fields.
 */
public class Candidate implements GeoSerialize, Serializable {

    private static final long serialVersionUID = 1L;

    protected Address address = new GeocodeAddress();

    protected String formattedStreetAddress;

    protected String formattedLocationAddress;

    protected String formattedAddress;

    protected String identifier;

    protected IPoint point;

    protected FieldsMatching matchedFields;

    protected List<CandidateRange> ranges = new ArrayList<>();

    protected String precisionCode;

    protected int precisionLevel;

    protected String sourceDictionary;

    public Candidate() {
    }

    public Address getAddress() {
        return address;
    }

    public String getFormattedStreetAddress() {
        return formattedStreetAddress;
    }

    public String getFormattedLocationAddress() {
        return formattedLocationAddress;
    }

    public String getPlaceName() {
        return address.getPlaceName();
    }

    public String getAreaName1() {
        return address.getAreaName1();
    }

    public String getAreaName3() {
        return address.getAreaName3();
    }

    public String getAreaName4() {
        return address.getAreaName4();
    }

    public String getPostCode1() {
        return address.getPostCode1();
    }

    public String getCountry() {
        return address.getCountry();
    }

    public String getAddressNumber() {
        return address.getAddressNumber();
    }

    public String getStreetName() {
        return address.getStreetName();
    }

    public String getUnitValue() {
        return address.getUnitValue();
    }

    /**
     * @return the value of the address custom field, or null when there is none
     */
    public String getCustomFieldValue(String key) {
        Map<String, String> customFields = address.getCustomFields();
        return customFields == null ? null : customFields.get(key);
    }

    public IPoint getPoint() {
        return point;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPrecisionCode() {
        return precisionCode;
    }

    public String getSourceDictionary() {
        return sourceDictionary;
    }

    public int getPrecisionLevel() {
        return precisionLevel;
    }

    public FieldsMatching getMatchedFields() {
        return matchedFields;
    }

    public List<CandidateRange> getRanges() {
        return ranges;
    }

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("address", address instanceof GeoSerialize ? ((GeoSerialize) address).convertToMap() : address);
        map.put("formattedStreetAddress", formattedStreetAddress);
        map.put("formattedLocationAddress", formattedLocationAddress);
        map.put("formattedAddress", formattedAddress);
        map.put("point", point == null ? "null" : point.toString());
        map.put("identifier", identifier);
        map.put("precisionCode", precisionCode);
        map.put("sourceDictionary", sourceDictionary);
        map.put("precisionLevel", String.valueOf(precisionLevel));
        map.put("matchedFields", matchedFields instanceof GeoSerialize
                ? ((GeoSerialize) matchedFields).convertToMap() : String.valueOf(matchedFields));
        List<Object> rangeMaps = new ArrayList<>();
        for (CandidateRange range : ranges) {
            rangeMaps.add(range.convertToMap());
        }
        map.put("ranges", rangeMaps);
        return map;
    }
}
