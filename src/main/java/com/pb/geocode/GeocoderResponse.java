/*
 * Takes the candidates, both match counts and the custom values of another Response at
 * construction and can flatten them into a map of plain objects. convertToMap turns each candidate
 * into its own map through Candidate.convertToMap and the two counts into strings, under fixed
 * keys; customFieldKeys is kept and returned by its getter but left out of that map.
 */
package com.pb.geocode;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.GeoSerialize;
import com.mapinfo.geocode.api.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeocoderResponse implements Response, GeoSerialize, Serializable
{
    List<Candidate> candidates;
    int totalMatches;
    int totalPossibleCandidates;
    Map<String,String> customValues;
    Set<String> customFieldKeys;

    /**
     * Stores the objects the source's getters return, with no copy made here, so the candidate
     * list and custom map are shared with the source.
     */
    public GeocoderResponse(Response resp)
    {
        this.candidates = resp.getCandidates();
        this.totalMatches = resp.getTotalMatches();
        this.totalPossibleCandidates = resp.getTotalPossibleCandidates();
        this.customValues = resp.getCustomValues();
        this.customFieldKeys  = resp.getCustomFieldKeys();  
    }

    /**
     * Converts to map: the candidates, the match counts and the custom values.
     *
     * @return the resulting map
     */
    public Map<String, Object> convertToMap()
    {
        Map<String, Object> result = new HashMap<String, Object>();

        List<Object> arrayOfCands = new ArrayList<Object>();
        // Keeps candidate order; a null candidate list throws NullPointerException at this loop.
        for (Candidate cand : candidates)
        {
            arrayOfCands.add(cand.convertToMap());
        }
        result.put("candidates", arrayOfCands);

        result.put("totalPossibleCandidates", String.valueOf(this.totalPossibleCandidates));
        // totalMatches is published under the close-match key; both counts become decimal strings,
        // so a count of 3 becomes "3".
        result.put("totalPossibleCloseMatchCandidates", String.valueOf(this.totalMatches));

        // The custom map is put in as is, not converted to another form.
        result.put("customValues", customValues);

        return result;
    }

    public List<Candidate> getCandidates()
    {
        return candidates;
    }

    public int getTotalPossibleCandidates()
    {
        return totalPossibleCandidates;
    }

    public int getTotalMatches()
    {
        return totalMatches;
    }

    public Map<String, String> getCustomValues()
    {
        return this.customValues;
    }

    public Set<String> getCustomFieldKeys()
    {
        return this.customFieldKeys;
    }

    /**
     * Looks up a custom value of this response.
     *
     * @param key
     * @return the value of the field
     */
    public String getCustomFieldValue(String key)
    {
        // Returns null when the key is absent; throws NullPointerException if the stored custom
        // map is null.
        return getCustomValues().get(key);
    }
}
