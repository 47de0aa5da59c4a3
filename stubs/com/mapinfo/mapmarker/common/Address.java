/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common), which can't be had here: an
 * address given to or returned by the engine.
 */
package com.mapinfo.mapmarker.common;

import java.util.HashMap;

public interface Address {

    void setCountry(String country);

    void setGenericField3(String value);

    /** The live map of additional fields. */
    HashMap<String, String> getAdditionalFields();

    String getMainAddress();

    String getPostAddress();

    String getAddressNumber();

    String getPlaceName();

    String getAreaName1();

    String getAreaName2();

    String getAreaName3();

    String getAreaName4();

    String getPostCode1();

    String getPostCode2();

    String getCountry();

    String getUnitType();

    String getUnitValue();

    String getPreDirectional();

    String getPostDirectional();

    String getPreThoroughfareType();

    String getPostThoroughfareType();

    String getAddressID();

    String getPreAddress();

    String getGenericField1();

    String getGenericField2();

    String getGenericField3();

    String getGenericField4();
}
