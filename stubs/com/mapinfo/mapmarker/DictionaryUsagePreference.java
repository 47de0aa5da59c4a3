/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: which kinds of
 * dictionaries (standard or user) a search may use.
 */
package com.mapinfo.mapmarker;

public enum DictionaryUsagePreference {
    PREFER_UD, PREFER_AD, UD_ONLY, AD_ONLY, AD_AND_UD
}
