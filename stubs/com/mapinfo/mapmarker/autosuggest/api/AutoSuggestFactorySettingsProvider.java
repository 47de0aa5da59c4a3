/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the data settings of each country, and the records they name. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.mapmarker.autosuggest.DictionarySearchPriority;
import com.mapinfo.mapmarker.autosuggest.IDictionarySearchPriority;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class AutoSuggestFactorySettingsProvider {

    private static final AutoSuggestFactorySettingsProvider INSTANCE = new AutoSuggestFactorySettingsProvider();

    private final Map<String, List<DictionaryRecord>> records = new ConcurrentHashMap<>();

    private AutoSuggestFactorySettingsProvider() {
    }

    public static AutoSuggestFactorySettingsProvider getInstance() {
        return INSTANCE;
    }

    /** Reads the records of the dictionaries the settings name (DICTIONARY_COUNT, DICTIONARY_PATHn) for the country. */
    public void setDataSettingsForCountry(String country, Properties settings) {
        records.put(country.toUpperCase(), DictionaryRecord.readSettings(settings));
    }

    public IDictionarySearchPriority getDictionarySearchPriority() {
        return new DictionarySearchPriority();
    }

    /** The records of a country, or null when no settings were given for it. */
    List<DictionaryRecord> getRecords(String country) {
        return country == null ? null : records.get(country.toUpperCase());
    }

    /** The records of every configured country, by country. */
    Map<String, List<DictionaryRecord>> getAllRecords() {
        return new LinkedHashMap<>(records);
    }
}
