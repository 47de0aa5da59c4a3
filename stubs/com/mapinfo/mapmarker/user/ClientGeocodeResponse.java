/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: the result
 * of a forward geocode.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.common.ParsedInputAddress;

import java.util.List;

public class ClientGeocodeResponse {

    private final List<CandidateAddress> candidates;
    private final int total;
    private final ParsedInputAddress parsedInputAddress;

    /**
     * @param total the number of matches before they were cut to the maximum
     */
    public ClientGeocodeResponse(List<CandidateAddress> candidates, int total, ParsedInputAddress parsedInputAddress) {
        this.candidates = candidates;
        this.total = total;
        this.parsedInputAddress = parsedInputAddress;
    }

    public int totalPossibleCloseMatchCandidates() {
        return total;
    }

    public ParsedInputAddress getParsedInputAddress() {
        return parsedInputAddress;
    }

    public int candidateCount() {
        return candidates.size();
    }

    public CandidateAddress candidateAt(int index) {
        return candidates.get(index);
    }
}
