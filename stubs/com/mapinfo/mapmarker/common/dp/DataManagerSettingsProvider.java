/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common.dp), which can't be had here: holds
 * the settings pushed for each country, and the records and dictionary descriptions read from them.
 */
package com.mapinfo.mapmarker.common.dp;

import com.mapinfo.mapmarker.common.DictionarySearchOrder;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DataManagerSettingsProvider {

    private static final DataManagerSettingsProvider INSTANCE = new DataManagerSettingsProvider();

    private final Map<String, Properties> settings = new ConcurrentHashMap<>();
    private final Map<String, List<DictionaryRecord>> records = new ConcurrentHashMap<>();
    private final Map<String, IDictionarySearchOrder> dictionaries = new ConcurrentHashMap<>();

    public static DataManagerSettingsProvider getInstance() {
        return INSTANCE;
    }

    public void setSettingsForCountry(String country, Properties countrySettings) {
        settings.put(country, countrySettings);
        records.remove(country);
        dictionaries.remove(country);
    }

    /**
     * The records of a country: those of its own settings, or, for a country without settings (e.g. MCO, held in
     * the FRA dictionaries), the records of the other countries' settings but the world's whose country names it.
     */
    public List<DictionaryRecord> getRecords(String country) {
        if (settings.containsKey(country)) {
            return records.computeIfAbsent(country, key -> DictionaryRecord.readSettings(settings.get(key)));
        }
        List<DictionaryRecord> found = new ArrayList<>();
        for (String key : settings.keySet()) {
            if (!"XWG".equals(key)) {
                getRecords(key).stream().filter(r -> country.equalsIgnoreCase(r.get("country"))).forEach(found::add);
            }
        }
        return found;
    }

    /** The dictionaries of a country's settings in DICTIONARY_PATHn order, or null for a country without settings. */
    public IDictionarySearchOrder getDictionaryInformation(String country) {
        if (!settings.containsKey(country)) {
            return null;
        }
        return dictionaries.computeIfAbsent(country, key -> {
            Properties countrySettings = settings.get(key);
            int count = Integer.parseInt(countrySettings.getProperty("DICTIONARY_COUNT", "0"));
            DictionarySearchOrder order = new DictionarySearchOrder(count);
            for (int i = 1; i <= count; i++) {
                Properties description = RecordSearch.readDescription(countrySettings.getProperty("DICTIONARY_PATH" + i));
                order.addDictionary(i, true, description.getProperty("description"), i,
                        Boolean.parseBoolean(description.getProperty("customDictionary")));
            }
            return order;
        });
    }
}
