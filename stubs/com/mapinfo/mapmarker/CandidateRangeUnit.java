/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: a unit range
 * within an address range.
 */
package com.mapinfo.mapmarker;

import java.util.Map;

public interface CandidateRangeUnit {

    String getPlaceName();

    String getUnitType();

    String getHighUnitNumber();

    String getLowUnitNumber();

    String getAreaName1();

    String getAreaName2();

    String getAreaName3();

    String getAreaName4();

    String getPostalCode1();

    String getPostalCode2();

    Map<String, String> getAdditionalFields();
}
