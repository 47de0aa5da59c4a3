/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: the
 * constraints of a forward geocode. The stand-in applies the maximum number of candidates, the fallbacks, the
 * must-match flags, the client coordinate system, the dictionary search order and the custom strings; it accepts and
 * ignores the other settings (ranges, locale, offsets, match modes, dictionary usage), which have no meaning for its
 * plain records.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.DictionaryUsagePreference;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.factory.CoordSysFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GeocodeConstraints implements IGeocodeConstraints {

    public static final String MATCH_MODE_NONE = "NoneMode";

    private final Set<String> mustMatch = new HashSet<>();
    private final Map<String, String> customStrings = new HashMap<>();
    private int maxCandidates;
    private boolean fallbackToPostal;
    private boolean fallbackToGeographic;
    private boolean useCenterlineOffset;
    private CoordSys clientCoordinateSystem = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(null);
    private IDictionarySearchOrder dictionarySearchOrder;

    /** @return the maximum number of candidates; 0 or less for no limit */
    public int getMaxCandidates() {
        return maxCandidates;
    }

    public void setMaxCandidates(int maxCandidates) {
        this.maxCandidates = maxCandidates;
    }

    public boolean isFallbackToPostal() {
        return fallbackToPostal;
    }

    public void setFallbackToPostal(boolean fallbackToPostal) {
        this.fallbackToPostal = fallbackToPostal;
    }

    public boolean isFallbackToGeographic() {
        return fallbackToGeographic;
    }

    public void setFallbackToGeographic(boolean fallbackToGeographic) {
        this.fallbackToGeographic = fallbackToGeographic;
    }

    public CoordSys getClientCoordinateSystem() {
        return clientCoordinateSystem;
    }

    /**
     * @param name a coordinate system name such as "epsg:3857"; null for WGS84
     * @throws IllegalArgumentException when the name is not a known coordinate system
     */
    public void setClientCoordinateSystem(String name) {
        clientCoordinateSystem = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(name);
    }

    /** @return the order, or null to search every dictionary in turn */
    public IDictionarySearchOrder getDictionarySearchOrder() {
        return dictionarySearchOrder;
    }

    @Override
    public void setDictionarySearchOrder(IDictionarySearchOrder dictionarySearchOrder) {
        this.dictionarySearchOrder = dictionarySearchOrder;
    }

    /**
     * @param column a record column: number, street, area1..area4, postcode, postcode2 or place
     * @return whether the input's value for it must agree with a record
     */
    public boolean isMustMatch(String column) {
        return mustMatch.contains(column) || mustMatch.contains("input");
    }

    private void setMustMatch(String column, boolean must) {
        if (must) {
            mustMatch.add(column);
        } else {
            mustMatch.remove(column);
        }
    }

    public void setMustMatchInput(boolean must) {
        setMustMatch("input", must);
    }

    public void setMustMatchAddressNumber(boolean must) {
        setMustMatch("number", must);
    }

    public void setMustMatchMainAddress(boolean must) {
        setMustMatch("street", must);
    }

    public void setMustMatchPostalCode(boolean must) {
        setMustMatch("postcode", must);
    }

    public void setMustMatchArea1(boolean must) {
        setMustMatch("area1", must);
    }

    public void setMustMatchArea2(boolean must) {
        setMustMatch("area2", must);
    }

    public void setMustMatchArea3(boolean must) {
        setMustMatch("area3", must);
    }

    public void setMustMatchArea4(boolean must) {
        setMustMatch("area4", must);
    }

    public boolean getUseCenterlineOffset() {
        return useCenterlineOffset;
    }

    public void setUseCenterlineOffset(boolean useCenterlineOffset) {
        this.useCenterlineOffset = useCenterlineOffset;
    }

    public void setCenterlineOffset(double offset) {
    }

    public void setCenterlineOffsetUnit(String unit) {
    }

    public void setMaxRanges(int maxRanges) {
    }

    public void setMaxRangeUnits(int maxRangeUnits) {
    }

    public void setClientLocale(Locale locale) {
    }

    public void setStreetOffset(double offset) {
    }

    public void setStreetOffsetUnits(String units) {
    }

    public void setCornerOffset(double offset) {
    }

    public void setCornerOffsetUnits(String units) {
    }

    public void setMatchMode(String matchMode) {
    }

    public void setReturnCloseCandidatesOnly(boolean closeOnly) {
    }

    public void setReturnParsedInputAddress(boolean returnParsed) {
    }

    public void setUseAddressPointInterpolation(boolean interpolate) {
    }

    public void setDictionaryUsage(DictionaryUsagePreference usage) {
    }

    @Override
    public void setCustomString(String key, String value) {
        customStrings.put(key, value);
    }

    public String getCustomString(String key) {
        return customStrings.get(key);
    }
}
