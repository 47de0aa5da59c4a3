/*
 * Common contract for steps that add derived values to a geocoding candidate using request
 * preferences.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;

public interface CandidateMetaDataAppender {
    void apply(Candidate candidate, Preferences preferences) throws GeocodingException;
}
