/*
 * Turns a batch of AutoSuggest results into an API Response. The constructor records the engine's
 * count, wraps each suggested candidate together with the request preferences as an
 * InteractiveCandidate, and copies the batch's additional fields into a string map. A null batch
 * leaves the response empty, with zero matches. The getters return the internal list and map
 * themselves.
 */
package com.pb.geocode.interactive;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedCandidate;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedCandidates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapts the results returned by the underlying interactive engine
 * by converting it to the Response returned to the caller of API.
 *
 */
public class InteractiveResponse implements Response{
	
	/**
	 * getTotalMatches and getTotalPossibleCandidates both return this one count, taken from
	 * candidates.getCount().
	 */
	int totalMatches = 0;
	List<Candidate> listCandidate = new ArrayList<Candidate>();
	Map<String,String> custom = new HashMap<String,String>();
		

	public InteractiveResponse(ISuggestedCandidates candidates,
			Preferences prefs) throws GeocodingException {
		// With null candidates the field defaults stay in place: an empty list, an empty map and
		// zero matches.
		if (candidates != null) {
			totalMatches = candidates.getCount();
			loadCandidates(candidates, prefs);
			// custom fields
			loadCustomFields(candidates);
			
		}
	}
	
	
	private void loadCandidates(ISuggestedCandidates candidates,
			Preferences prefs) throws GeocodingException {
		listCandidate = new ArrayList<Candidate>();
		
		// Reads indices 0 through getCount()-1, so a count of 3 reads candidates 0, 1 and 2.
		for (int i = 0; i <= candidates.getCount() - 1; i++) {
			ISuggestedCandidate candidateI = candidates.getCandidateAt(i);

			InteractiveCandidate candidate = new InteractiveCandidate(
					candidateI, prefs);

			listCandidate.add(candidate);
		}
		
	}
	
	

    private void loadCustomFields(ISuggestedCandidates candidates) {
        custom = new HashMap<String, String>();
        if (candidates.getAdditionalFieldKeys() != null) { //without the keys there is no way to obtain custom values.
            for (String key : candidates.getAdditionalFieldKeys()) {
                custom.put(key, candidates.getAdditionFieldValue(key));
            }
        } 
    }

	@Override
	public List<Candidate> getCandidates() {
		return listCandidate;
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
		return custom;
	}

	@Override
	public Set<String> getCustomFieldKeys() {
		// The key set is backed by the map, so the two stay in step.
		return custom.keySet();
	}
	
	public String getCustomFieldValue(String key) {
		return custom.get(key);
	}

}
