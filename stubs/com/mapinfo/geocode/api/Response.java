/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result of a geocoding request. getCustomValues() is never null and can be changed.
 */
public interface Response {

    List<Candidate> getCandidates();

    int getTotalPossibleCandidates();

    int getTotalMatches();

    Map<String, String> getCustomValues();

    Set<String> getCustomFieldKeys();
}
