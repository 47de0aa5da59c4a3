/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the result of a search. */
package com.mapinfo.mapmarker.autosuggest.api;

public interface ISuggestedCandidates {

    int getCount();

    ISuggestedCandidate getCandidateAt(int index);

    Iterable<String> getAdditionalFieldKeys();

    String getAdditionFieldValue(String key);
}
