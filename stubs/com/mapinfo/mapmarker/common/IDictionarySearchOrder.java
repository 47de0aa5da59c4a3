/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common), which can't be had here: the
 * dictionaries of a country, which of them to search and in what order. Dictionary numbers are 1-based.
 */
package com.mapinfo.mapmarker.common;

public interface IDictionarySearchOrder {

    int getDictionaryCount();

    String getDictionaryDescription(int dictionary);

    boolean isUserDictionary(int dictionary);

    boolean isDictionaryAvailableForSearch(int dictionary);

    int getSearchOrderForDictionary(int dictionary);
}
