/*
 * Stand-in for the GeoStan USA geocoding engine (com.pb.geocoder.geostan), which can't be had here: the
 * candidates of a request.
 */
package com.pb.geocoder.geostan;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeoStanResponse implements Response {

    private final List<Candidate> candidates;
    private final int totalMatches;
    private final Map<String, String> customValues = new HashMap<>();

    /** @param totalMatches the number of matches before they were cut to the maximum */
    public GeoStanResponse(List<Candidate> candidates, int totalMatches) {
        this.candidates = candidates;
        this.totalMatches = totalMatches;
    }

    @Override
    public List<Candidate> getCandidates() {
        return candidates;
    }

    @Override
    public int getTotalPossibleCandidates() {
        return totalMatches;
    }

    @Override
    public int getTotalMatches() {
        return totalMatches;
    }

    @Override
    public Map<String, String> getCustomValues() {
        return customValues;
    }

    @Override
    public Set<String> getCustomFieldKeys() {
        return customValues.keySet();
    }
}
