/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.GeoSerialize;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain set of match flags; all false when created.
 */
public class GeocodeMatchFields implements FieldsMatching, GeoSerialize, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean matchOnAddressNumber;

    private boolean matchOnAllStreetFields;

    private boolean matchOnAreaName1;

    private boolean matchOnAreaName2;

    private boolean matchOnAreaName3;

    private boolean matchOnAreaName4;

    private boolean matchOnInputFields;

    private boolean matchOnPlaceName;

    private boolean matchOnPostCode1;

    private boolean matchOnPostCode2;

    private boolean matchOnStreetDirectional;

    private boolean matchOnStreetName;

    private boolean matchOnStreetType;

    public GeocodeMatchFields() {
    }

    @Override
    public boolean isMatchOnAddressNumber() {
        return matchOnAddressNumber;
    }

    @Override
    public void setMatchOnAddressNumber(boolean matchOnAddressNumber) {
        this.matchOnAddressNumber = matchOnAddressNumber;
    }

    @Override
    public boolean isMatchOnAllStreetFields() {
        return matchOnAllStreetFields;
    }

    @Override
    public void setMatchOnAllStreetFields(boolean matchOnAllStreetFields) {
        this.matchOnAllStreetFields = matchOnAllStreetFields;
    }

    @Override
    public boolean isMatchOnAreaName1() {
        return matchOnAreaName1;
    }

    @Override
    public void setMatchOnAreaName1(boolean matchOnAreaName1) {
        this.matchOnAreaName1 = matchOnAreaName1;
    }

    @Override
    public boolean isMatchOnAreaName2() {
        return matchOnAreaName2;
    }

    @Override
    public void setMatchOnAreaName2(boolean matchOnAreaName2) {
        this.matchOnAreaName2 = matchOnAreaName2;
    }

    @Override
    public boolean isMatchOnAreaName3() {
        return matchOnAreaName3;
    }

    @Override
    public void setMatchOnAreaName3(boolean matchOnAreaName3) {
        this.matchOnAreaName3 = matchOnAreaName3;
    }

    @Override
    public boolean isMatchOnAreaName4() {
        return matchOnAreaName4;
    }

    @Override
    public void setMatchOnAreaName4(boolean matchOnAreaName4) {
        this.matchOnAreaName4 = matchOnAreaName4;
    }

    @Override
    public boolean isMatchOnInputFields() {
        return matchOnInputFields;
    }

    @Override
    public void setMatchOnInputFields(boolean matchOnInputFields) {
        this.matchOnInputFields = matchOnInputFields;
    }

    @Override
    public boolean isMatchOnPlaceName() {
        return matchOnPlaceName;
    }

    @Override
    public void setMatchOnPlaceName(boolean matchOnPlaceName) {
        this.matchOnPlaceName = matchOnPlaceName;
    }

    @Override
    public boolean isMatchOnPostCode1() {
        return matchOnPostCode1;
    }

    @Override
    public void setMatchOnPostCode1(boolean matchOnPostCode1) {
        this.matchOnPostCode1 = matchOnPostCode1;
    }

    @Override
    public boolean isMatchOnPostCode2() {
        return matchOnPostCode2;
    }

    @Override
    public void setMatchOnPostCode2(boolean matchOnPostCode2) {
        this.matchOnPostCode2 = matchOnPostCode2;
    }

    @Override
    public boolean isMatchOnStreetDirectional() {
        return matchOnStreetDirectional;
    }

    @Override
    public void setMatchOnStreetDirectional(boolean matchOnStreetDirectional) {
        this.matchOnStreetDirectional = matchOnStreetDirectional;
    }

    @Override
    public boolean isMatchOnStreetName() {
        return matchOnStreetName;
    }

    @Override
    public void setMatchOnStreetName(boolean matchOnStreetName) {
        this.matchOnStreetName = matchOnStreetName;
    }

    @Override
    public boolean isMatchOnStreetType() {
        return matchOnStreetType;
    }

    @Override
    public void setMatchOnStreetType(boolean matchOnStreetType) {
        this.matchOnStreetType = matchOnStreetType;
    }

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("matchOnAddressNumber", matchOnAddressNumber);
        map.put("matchOnAllStreetFields", matchOnAllStreetFields);
        map.put("matchOnAreaName1", matchOnAreaName1);
        map.put("matchOnAreaName2", matchOnAreaName2);
        map.put("matchOnAreaName3", matchOnAreaName3);
        map.put("matchOnAreaName4", matchOnAreaName4);
        map.put("matchOnInputFields", matchOnInputFields);
        map.put("matchOnPlaceName", matchOnPlaceName);
        map.put("matchOnPostCode1", matchOnPostCode1);
        map.put("matchOnPostCode2", matchOnPostCode2);
        map.put("matchOnStreetDirectional", matchOnStreetDirectional);
        map.put("matchOnStreetName", matchOnStreetName);
        map.put("matchOnStreetType", matchOnStreetType);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GeocodeMatchFields && convertToMap().equals(((GeocodeMatchFields) o).convertToMap());
    }

    @Override
    public int hashCode() {
        return convertToMap().hashCode();
    }

    @Override
    public String toString() {
        return "GeocodeMatchFields" + convertToMap();
    }
}
