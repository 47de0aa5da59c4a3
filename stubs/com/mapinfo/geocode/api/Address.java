/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.Map;

/**
 * An address: its parts, its formatted lines and custom fields.
 */
public interface Address {

    String getMainAddressLine();

    void setMainAddressLine(String mainAddressLine);

    String getAddressLastLine();

    void setAddressLastLine(String addressLastLine);

    String getPlaceName();

    void setPlaceName(String placeName);

    String getAreaName1();

    void setAreaName1(String areaName1);

    String getAreaName2();

    void setAreaName2(String areaName2);

    String getAreaName3();

    void setAreaName3(String areaName3);

    String getAreaName4();

    void setAreaName4(String areaName4);

    String getPostCode1();

    void setPostCode1(String postCode1);

    String getPostCode2();

    void setPostCode2(String postCode2);

    String getCountry();

    void setCountry(String country);

    String getAddressNumber();

    void setAddressNumber(String addressNumber);

    String getStreetName();

    void setStreetName(String streetName);

    String getUnitType();

    void setUnitType(String unitType);

    String getUnitValue();

    void setUnitValue(String unitValue);

    Map<String, String> getCustomFields();

    void setCustomFields(Map<String, String> customFields);

    void addCustomField(String key, String value);
}
