/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: the result
 * of a reverse geocode, nearest first.
 */
package com.mapinfo.mapmarker.user;

import java.util.Collections;
import java.util.List;

public class ReverseGeocodeResponse {

    private final List<ReverseGeocodeCandidateAddress> candidates;

    /** @param candidates the candidates, or null for none */
    public ReverseGeocodeResponse(List<ReverseGeocodeCandidateAddress> candidates) {
        this.candidates = candidates == null ? Collections.emptyList() : candidates;
    }

    public int candidateCount() {
        return candidates.size();
    }

    public ReverseGeocodeCandidateAddress candidateAt(int index) {
        return candidates.get(index);
    }
}
