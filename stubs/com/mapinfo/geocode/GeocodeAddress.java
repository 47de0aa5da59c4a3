/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.GeoSerialize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Plain address value.
 */
public class GeocodeAddress implements Address, GeoSerialize, Serializable {

    private static final long serialVersionUID = 1L;

    private String mainAddressLine;

    private String addressLastLine;

    private String placeName;

    private String areaName1;

    private String areaName2;

    private String areaName3;

    private String areaName4;

    private String postCode1;

    private String postCode2;

    private String country;

    private String addressNumber;

    private String streetName;

    private String unitType;

    private String unitValue;

    private Map<String, String> customFields = new HashMap<>();

    public GeocodeAddress() {
    }

    /**
     * Copies all fields of the source; the custom fields go into a new map.
     */
    public GeocodeAddress(Address source) {
        mainAddressLine = source.getMainAddressLine();
        addressLastLine = source.getAddressLastLine();
        placeName = source.getPlaceName();
        areaName1 = source.getAreaName1();
        areaName2 = source.getAreaName2();
        areaName3 = source.getAreaName3();
        areaName4 = source.getAreaName4();
        postCode1 = source.getPostCode1();
        postCode2 = source.getPostCode2();
        country = source.getCountry();
        addressNumber = source.getAddressNumber();
        streetName = source.getStreetName();
        unitType = source.getUnitType();
        unitValue = source.getUnitValue();
        if (source.getCustomFields() != null) {
            customFields = new HashMap<>(source.getCustomFields());
        }
    }

    @Override
    public String getMainAddressLine() {
        return mainAddressLine;
    }

    @Override
    public void setMainAddressLine(String mainAddressLine) {
        this.mainAddressLine = mainAddressLine;
    }

    @Override
    public String getAddressLastLine() {
        return addressLastLine;
    }

    @Override
    public void setAddressLastLine(String addressLastLine) {
        this.addressLastLine = addressLastLine;
    }

    @Override
    public String getPlaceName() {
        return placeName;
    }

    @Override
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @Override
    public String getAreaName1() {
        return areaName1;
    }

    @Override
    public void setAreaName1(String areaName1) {
        this.areaName1 = areaName1;
    }

    @Override
    public String getAreaName2() {
        return areaName2;
    }

    @Override
    public void setAreaName2(String areaName2) {
        this.areaName2 = areaName2;
    }

    @Override
    public String getAreaName3() {
        return areaName3;
    }

    @Override
    public void setAreaName3(String areaName3) {
        this.areaName3 = areaName3;
    }

    @Override
    public String getAreaName4() {
        return areaName4;
    }

    @Override
    public void setAreaName4(String areaName4) {
        this.areaName4 = areaName4;
    }

    @Override
    public String getPostCode1() {
        return postCode1;
    }

    @Override
    public void setPostCode1(String postCode1) {
        this.postCode1 = postCode1;
    }

    @Override
    public String getPostCode2() {
        return postCode2;
    }

    @Override
    public void setPostCode2(String postCode2) {
        this.postCode2 = postCode2;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getAddressNumber() {
        return addressNumber;
    }

    @Override
    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    @Override
    public String getStreetName() {
        return streetName;
    }

    @Override
    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    @Override
    public String getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    @Override
    public String getUnitValue() {
        return unitValue;
    }

    @Override
    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    @Override
    public Map<String, String> getCustomFields() {
        return customFields;
    }

    @Override
    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    @Override
    public void addCustomField(String key, String value) {
        if (customFields == null) {
            customFields = new HashMap<>();
        }
        customFields.put(key, value);
    }

    /**
     * @return the fields that are set
     */
    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        putIfNotNull(map, "mainAddressLine", mainAddressLine);
        putIfNotNull(map, "addressLastLine", addressLastLine);
        putIfNotNull(map, "placeName", placeName);
        putIfNotNull(map, "areaName1", areaName1);
        putIfNotNull(map, "areaName2", areaName2);
        putIfNotNull(map, "areaName3", areaName3);
        putIfNotNull(map, "areaName4", areaName4);
        putIfNotNull(map, "postCode1", postCode1);
        putIfNotNull(map, "postCode2", postCode2);
        putIfNotNull(map, "country", country);
        putIfNotNull(map, "addressNumber", addressNumber);
        putIfNotNull(map, "streetName", streetName);
        putIfNotNull(map, "unitType", unitType);
        putIfNotNull(map, "unitValue", unitValue);
        if (customFields != null) {
            map.put("customFields", new HashMap<>(customFields));
        }
        return map;
    }

    private static void putIfNotNull(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeocodeAddress)) {
            return false;
        }
        GeocodeAddress other = (GeocodeAddress) o;
        return Objects.equals(mainAddressLine, other.mainAddressLine)
                && Objects.equals(addressLastLine, other.addressLastLine)
                && Objects.equals(placeName, other.placeName)
                && Objects.equals(areaName1, other.areaName1)
                && Objects.equals(areaName2, other.areaName2)
                && Objects.equals(areaName3, other.areaName3)
                && Objects.equals(areaName4, other.areaName4)
                && Objects.equals(postCode1, other.postCode1)
                && Objects.equals(postCode2, other.postCode2)
                && Objects.equals(country, other.country)
                && Objects.equals(addressNumber, other.addressNumber)
                && Objects.equals(streetName, other.streetName)
                && Objects.equals(unitType, other.unitType)
                && Objects.equals(unitValue, other.unitValue)
                && Objects.equals(customFields, other.customFields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainAddressLine, addressLastLine, placeName, areaName1, areaName2, areaName3, areaName4,
                postCode1, postCode2, country, addressNumber, streetName, unitType, unitValue, customFields);
    }

    @Override
    public String toString() {
        return "GeocodeAddress" + convertToMap();
    }
}
