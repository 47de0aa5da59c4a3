/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: the engine's two searches. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.mapmarker.autosuggest.exception.SuggestFailureException;
import com.mapinfo.mapmarker.common.Address;

public interface AutoSuggestAPI {

    ISuggestedCandidates suggest(Address address, IAutoSuggestConstraints constraints) throws SuggestFailureException;

    ISuggestedCandidates findNearestPOIs(IAutoSuggestConstraints constraints) throws SuggestFailureException;
}
