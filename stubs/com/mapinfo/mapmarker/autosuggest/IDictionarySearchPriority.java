/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest), which can't be had here: which dictionaries a suggestion may come from. */
package com.mapinfo.mapmarker.autosuggest;

public interface IDictionarySearchPriority {

    enum DictionaryUsagePreference {
        PREFER_UD, PREFER_STD, UD_ONLY, STD_ONLY, NONE
    }

    void setDictionaryUsagePreference(DictionaryUsagePreference preference);
}
