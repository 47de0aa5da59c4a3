/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: an address range
 * of a candidate. The stand-in's plain records hold single addresses, so it returns no ranges.
 */
package com.mapinfo.mapmarker;

import java.util.Map;

public interface CandidateRange {

    String getPlaceName();

    String getLowAddress();

    String getHighAddress();

    /** 1 left, 2 right. */
    int getLeftRightIndicator();

    /** 0 both, 1 odd, 2 even, 5 irregular. */
    int getOddEvenIndicator();

    CandidateRangeUnit getRangeUnitAt(int index);

    String getAreaName1();

    String getAreaName2();

    String getAreaName3();

    String getAreaName4();

    String getPostalCode1();

    String getPostalCode2();

    Map<String, String> getAdditionalFields();
}
