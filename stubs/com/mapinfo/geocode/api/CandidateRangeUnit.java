/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A unit range (e.g. apartments) within a candidate range.
 */
public class CandidateRangeUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String placeName;

    private String unitType;

    private String highUnitValue;

    private String lowUnitValue;

    private String formattedAddress;

    private String identifier;

    private final Map<String, String> customValues = new HashMap<>();

    public CandidateRangeUnit() {
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setHighUnitValue(String highUnitValue) {
        this.highUnitValue = highUnitValue;
    }

    public void setLowUnitValue(String lowUnitValue) {
        this.lowUnitValue = lowUnitValue;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, String> getCustomValues() {
        return customValues;
    }

    /** The unit's values, for {@link CandidateRange#convertToMap()}. */
    Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("placeName", placeName);
        map.put("unitType", unitType);
        map.put("highUnitValue", highUnitValue);
        map.put("lowUnitValue", lowUnitValue);
        map.put("formattedAddress", formattedAddress);
        map.put("identifier", identifier);
        map.put("customValues", new HashMap<>(customValues));
        return map;
    }
}
