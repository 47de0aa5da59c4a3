/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the plain holder of a search's options. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.mapmarker.autosuggest.IDictionarySearchPriority;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.geometry.DirectPosition;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AutoSuggestConstraints implements IAutoSuggestConstraints {

    private int searchType = 124;
    private CoordSys coordSys;
    private double searchDistance;
    private int maxCandidates = 10;
    private FuzzyMatchMode fuzzyMatchMode = FuzzyMatchMode.NONE;
    private DistanceUnits units = DistanceUnits.METERS;
    private BoundingBox boundingBox;
    private DirectPosition origin;
    private boolean compressAreaResults;
    private Locale locale;
    private IDictionarySearchPriority dictionarySearchPriority;
    private boolean matchOnAddressNumber;
    private final Map<String, String> customStrings = new HashMap<>();

    @Override
    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public CoordSys getCoordSys() {
        return coordSys;
    }

    public void setCoordSys(CoordSys coordSys) {
        this.coordSys = coordSys;
    }

    @Override
    public double getSearchDistance() {
        return searchDistance;
    }

    public void setSearchDistance(double searchDistance) {
        this.searchDistance = searchDistance;
    }

    @Override
    public int getMaxCandidates() {
        return maxCandidates;
    }

    public void setMaxCandidates(int maxCandidates) {
        this.maxCandidates = maxCandidates;
    }

    public void setFuzzyMatchMode(FuzzyMatchMode fuzzyMatchMode) {
        this.fuzzyMatchMode = fuzzyMatchMode;
    }

    @Override
    public DistanceUnits getUnits() {
        return units;
    }

    public void setUnits(DistanceUnits units) {
        this.units = units;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    @Override
    public DirectPosition getOrigin() {
        return origin;
    }

    public void setOrigin(DirectPosition origin) {
        this.origin = origin;
    }

    public void setCompressAreaResults(boolean compressAreaResults) {
        this.compressAreaResults = compressAreaResults;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setDictionarySearchPriority(IDictionarySearchPriority dictionarySearchPriority) {
        this.dictionarySearchPriority = dictionarySearchPriority;
    }

    public void setMatchOnAddressNumber(boolean matchOnAddressNumber) {
        this.matchOnAddressNumber = matchOnAddressNumber;
    }

    public void setCustomString(String key, String value) {
        customStrings.put(key, value);
    }
}
