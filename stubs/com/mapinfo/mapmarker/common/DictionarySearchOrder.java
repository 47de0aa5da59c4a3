/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common), which can't be had here: the
 * dictionaries of a country, which of them to search and in what order. Dictionary numbers are 1-based.
 */
package com.mapinfo.mapmarker.common;

import java.util.HashMap;
import java.util.Map;

public class DictionarySearchOrder implements IDictionarySearchOrder {

    private final int count;
    private final Map<Integer, String> descriptions = new HashMap<>();
    private final Map<Integer, Boolean> userDictionaries = new HashMap<>();
    private final Map<Integer, Boolean> available = new HashMap<>();
    private final Map<Integer, Integer> searchOrder = new HashMap<>();

    public DictionarySearchOrder(int count) {
        this.count = count;
    }

    public void addDictionary(int dictionary, boolean availableForSearch, String description, int order,
            boolean userDictionary) {
        descriptions.put(dictionary, description);
        userDictionaries.put(dictionary, userDictionary);
        available.put(dictionary, availableForSearch);
        searchOrder.put(dictionary, order);
    }

    public void setDictionaryAvailableForSearch(int dictionary, boolean availableForSearch) {
        available.put(dictionary, availableForSearch);
    }

    public void setSearchOrderForDictionary(int dictionary, int order) {
        searchOrder.put(dictionary, order);
    }

    @Override
    public int getDictionaryCount() {
        return count;
    }

    @Override
    public String getDictionaryDescription(int dictionary) {
        return descriptions.get(dictionary);
    }

    @Override
    public boolean isUserDictionary(int dictionary) {
        return userDictionaries.getOrDefault(dictionary, false);
    }

    @Override
    public boolean isDictionaryAvailableForSearch(int dictionary) {
        return available.getOrDefault(dictionary, false);
    }

    @Override
    public int getSearchOrderForDictionary(int dictionary) {
        return searchOrder.getOrDefault(dictionary, dictionary);
    }
}
