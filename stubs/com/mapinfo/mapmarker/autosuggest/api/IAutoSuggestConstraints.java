/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the options of a search. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.geometry.DirectPosition;

public interface IAutoSuggestConstraints {

    enum FuzzyMatchMode {
        NONE, SOFT_MATCH, HARD_MATCH
    }

    enum DistanceUnits {
        FEET, METERS, KILOMETERS, MILES
    }

    /** Bit mask: 1 POI name, 2 POI category, 4 postal, 8 city, 16 street, 32 geographic, 64 state; 124 address completion, 65535 all. */
    int getSearchType();

    CoordSys getCoordSys();

    double getSearchDistance();

    DistanceUnits getUnits();

    int getMaxCandidates();

    DirectPosition getOrigin();
}
