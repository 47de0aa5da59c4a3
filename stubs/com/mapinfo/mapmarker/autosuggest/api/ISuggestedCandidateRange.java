/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: an address range of a suggested street. */
package com.mapinfo.mapmarker.autosuggest.api;

import java.util.List;
import java.util.Map;

public interface ISuggestedCandidateRange {

    String getFrom();

    String getTo();

    /** 0 both, 1 odd, 2 even, -1 unknown. */
    int getOddEvenType();

    List<ISuggestedRangeUnit> getRangeUnits();

    String getRangeString();

    Map<String, String> getAdditionalFields();
}
