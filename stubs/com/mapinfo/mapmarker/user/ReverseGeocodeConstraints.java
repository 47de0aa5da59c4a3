/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: the
 * constraints of a reverse geocode. The stand-in applies the fallbacks and the dictionary search order; it accepts
 * and ignores the other settings, which have no meaning for its plain records.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.midev.unit.Length;

import java.util.Locale;

public class ReverseGeocodeConstraints {

    private boolean fallbackToPostal;
    private boolean fallbackToGeographic;
    private IDictionarySearchOrder dictionarySearchOrder;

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

    /** @return the order, or null to search every dictionary in turn */
    public IDictionarySearchOrder getDictionarySearchOrder() {
        return dictionarySearchOrder;
    }

    public void setDictionarySearchOrder(IDictionarySearchOrder dictionarySearchOrder) {
        this.dictionarySearchOrder = dictionarySearchOrder;
    }

    public void setMaxRangeUnits(int maxRangeUnits) {
    }

    public void setClientLocale(Locale locale) {
    }

    public void setSortCandidatesUsingLocale(boolean sort) {
    }

    public void setCornerOffset(Length offset) {
    }

    public void setStreetOffset(Length offset) {
    }

    public void setCustomString(String key, String value) {
    }
}
