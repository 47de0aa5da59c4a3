/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A house number range of a candidate's street, with its units.
 */
public class CandidateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String placeName;

    private String lowHouse;

    private String highHouse;

    private StreetSideIndicator side;

    private OddEvenIndicator oddEvenIndicator;

    private List<CandidateRangeUnit> units = new ArrayList<>();

    private String formattedAddress;

    private String identifier;

    private final Map<String, String> customValues = new HashMap<>();

    public CandidateRange() {
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setLowHouse(String lowHouse) {
        this.lowHouse = lowHouse;
    }

    public void setHighHouse(String highHouse) {
        this.highHouse = highHouse;
    }

    public void setSide(StreetSideIndicator side) {
        this.side = side;
    }

    public void setOddEvenIndicator(OddEvenIndicator oddEvenIndicator) {
        this.oddEvenIndicator = oddEvenIndicator;
    }

    public List<CandidateRangeUnit> getUnits() {
        return units;
    }

    public void setUnits(List<CandidateRangeUnit> units) {
        this.units = units;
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

    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("placeName", placeName);
        map.put("lowHouse", lowHouse);
        map.put("highHouse", highHouse);
        map.put("side", side == null ? null : side.name());
        map.put("oddEvenIndicator", oddEvenIndicator == null ? null : oddEvenIndicator.name());
        map.put("formattedAddress", formattedAddress);
        map.put("identifier", identifier);
        map.put("customValues", new HashMap<>(customValues));
        List<Object> unitMaps = new ArrayList<>();
        if (units != null) {
            for (CandidateRangeUnit unit : units) {
                unitMaps.add(unit.convertToMap());
            }
        }
        map.put("units", unitMaps);
        return map;
    }
}
