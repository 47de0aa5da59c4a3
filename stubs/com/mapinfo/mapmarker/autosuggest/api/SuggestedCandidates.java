/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the list of suggestions a search found. */
package com.mapinfo.mapmarker.autosuggest.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SuggestedCandidates implements ISuggestedCandidates {

    private final List<? extends ISuggestedCandidate> candidates;
    private final Map<String, String> additionalFields = new HashMap<>();

    SuggestedCandidates(List<? extends ISuggestedCandidate> candidates) {
        this.candidates = candidates;
    }

    @Override
    public int getCount() {
        return candidates.size();
    }

    @Override
    public ISuggestedCandidate getCandidateAt(int index) {
        return candidates.get(index);
    }

    @Override
    public Iterable<String> getAdditionalFieldKeys() {
        return additionalFields.keySet();
    }

    @Override
    public String getAdditionFieldValue(String key) {
        return additionalFields.get(key);
    }
}
