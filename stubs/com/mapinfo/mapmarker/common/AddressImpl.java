/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common), which can't be had here: a plain
 * address. The stand-in does not split streets into directionals, types, pre/post addresses or address ids, so
 * those getters give null.
 */
package com.mapinfo.mapmarker.common;

import java.util.HashMap;

public class AddressImpl implements Address {

    private final HashMap<String, String> additionalFields = new HashMap<>();
    private String mainAddress;
    private String postAddress;
    private String addressNumber;
    private String placeName;
    private String areaName1;
    private String areaName2;
    private String areaName3;
    private String areaName4;
    private String postCode1;
    private String postCode2;
    private String country;
    private String unitType;
    private String unitValue;
    private String genericField1;
    private String genericField3;

    @Override
    public HashMap<String, String> getAdditionalFields() {
        return additionalFields;
    }

    @Override
    public String getMainAddress() {
        return mainAddress;
    }

    public void setMainAddress(String mainAddress) {
        this.mainAddress = mainAddress;
    }

    /** The last line of an input address. */
    @Override
    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    @Override
    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    @Override
    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @Override
    public String getAreaName1() {
        return areaName1;
    }

    public void setAreaName1(String areaName1) {
        this.areaName1 = areaName1;
    }

    @Override
    public String getAreaName2() {
        return areaName2;
    }

    public void setAreaName2(String areaName2) {
        this.areaName2 = areaName2;
    }

    @Override
    public String getAreaName3() {
        return areaName3;
    }

    public void setAreaName3(String areaName3) {
        this.areaName3 = areaName3;
    }

    @Override
    public String getAreaName4() {
        return areaName4;
    }

    public void setAreaName4(String areaName4) {
        this.areaName4 = areaName4;
    }

    @Override
    public String getPostCode1() {
        return postCode1;
    }

    public void setPostCode1(String postCode1) {
        this.postCode1 = postCode1;
    }

    @Override
    public String getPostCode2() {
        return postCode2;
    }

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
    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    @Override
    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    @Override
    public String getGenericField1() {
        return genericField1;
    }

    public void setGenericField1(String genericField1) {
        this.genericField1 = genericField1;
    }

    @Override
    public String getGenericField3() {
        return genericField3;
    }

    @Override
    public void setGenericField3(String genericField3) {
        this.genericField3 = genericField3;
    }

    @Override
    public String getGenericField2() {
        return null;
    }

    @Override
    public String getGenericField4() {
        return null;
    }

    @Override
    public String getPreDirectional() {
        return null;
    }

    @Override
    public String getPostDirectional() {
        return null;
    }

    @Override
    public String getPreThoroughfareType() {
        return null;
    }

    @Override
    public String getPostThoroughfareType() {
        return null;
    }

    @Override
    public String getAddressID() {
        return null;
    }

    @Override
    public String getPreAddress() {
        return null;
    }
}
