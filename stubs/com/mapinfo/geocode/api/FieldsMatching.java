/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

/**
 * Address fields a candidate matched (or must match).
 */
public interface FieldsMatching {

    boolean isMatchOnAddressNumber();

    void setMatchOnAddressNumber(boolean matchOnAddressNumber);

    boolean isMatchOnAllStreetFields();

    void setMatchOnAllStreetFields(boolean matchOnAllStreetFields);

    boolean isMatchOnAreaName1();

    void setMatchOnAreaName1(boolean matchOnAreaName1);

    boolean isMatchOnAreaName2();

    void setMatchOnAreaName2(boolean matchOnAreaName2);

    boolean isMatchOnAreaName3();

    void setMatchOnAreaName3(boolean matchOnAreaName3);

    boolean isMatchOnAreaName4();

    void setMatchOnAreaName4(boolean matchOnAreaName4);

    boolean isMatchOnInputFields();

    void setMatchOnInputFields(boolean matchOnInputFields);

    boolean isMatchOnPlaceName();

    void setMatchOnPlaceName(boolean matchOnPlaceName);

    boolean isMatchOnPostCode1();

    void setMatchOnPostCode1(boolean matchOnPostCode1);

    boolean isMatchOnPostCode2();

    void setMatchOnPostCode2(boolean matchOnPostCode2);

    boolean isMatchOnStreetDirectional();

    void setMatchOnStreetDirectional(boolean matchOnStreetDirectional);

    boolean isMatchOnStreetName();

    void setMatchOnStreetName(boolean matchOnStreetName);

    boolean isMatchOnStreetType();

    void setMatchOnStreetType(boolean matchOnStreetType);
}
