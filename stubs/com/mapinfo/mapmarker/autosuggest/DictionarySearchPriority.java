/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest), which can't be had here: the plain holder of a dictionary usage preference. */
package com.mapinfo.mapmarker.autosuggest;

public class DictionarySearchPriority implements IDictionarySearchPriority {

    private DictionaryUsagePreference preference = DictionaryUsagePreference.NONE;

    @Override
    public void setDictionaryUsagePreference(DictionaryUsagePreference preference) {
        this.preference = preference;
    }

    public DictionaryUsagePreference getDictionaryUsagePreference() {
        return preference;
    }
}
