/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: one suggestion. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.midev.geometry.DirectPosition;

import java.util.List;
import java.util.Map;

public interface ISuggestedCandidate {

    String getFormattedStreetAddress();

    String getFormattedLocationAddress();

    String getFormattedLocationAddress(boolean preferred);

    String getFormattedString();

    String getFormattedString(boolean preferred);

    List<ISuggestedCandidateRange> getSuggestedRangeList();

    /** The location in the coordinate system of the search's constraints. */
    DirectPosition getLocationPoint();

    String getCountry();

    String getAreaName1();

    String getAreaName2();

    String getAreaName3();

    String getAreaName4();

    String getAreaName1(boolean preferred);

    String getAreaName2(boolean preferred);

    String getAreaName3(boolean preferred);

    String getAreaName4(boolean preferred);

    String getName();

    /** The value of a field by its id (4 address number, 7 place name, 8 street name, 15/201 postcodes, 16..19 area names). */
    String getFieldValue(int fieldId);

    String getPostCode();

    String getAddressNumber();

    Map<String, String> getAdditionalFields();

    int getType();

    String getCategory();

    String getSubCategory();

    String getBrandName();

    boolean isFromUserDictionary();

    double getDistance();

    IAutoSuggestConstraints.DistanceUnits getDistanceUnits();

    Map<String, String> getMatchedFieldCharacters();

    Map<String, Integer> getMatchedFields();
}
