/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: a unit of an address range. */
package com.mapinfo.mapmarker.autosuggest.api;

import java.util.Map;

public interface ISuggestedRangeUnit {

    String getUnitString();

    Map<String, String> getAdditionalFields();
}
