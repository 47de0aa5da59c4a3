/*
 * Adds a validation confidence value to each candidate it is applied to. The value is computed by
 * ValidationConfidence from the parsed input and the country capabilities supplied at
 * construction.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.metadata.conf.ValidationConfidence;

import java.util.Map;

public class ConfidenceCalculator implements CandidateMetaDataAppender {

    public static final String VALIDATION_CONFIDENCE = "VALIDATION_CONFIDENCE";

    Map<String, String> parsedInput;
    CapabilitiesResponse countryCapabilities;

    public ConfidenceCalculator(Map<String, String> parsedInput, CapabilitiesResponse countryCapabilities) {
        this.parsedInput = parsedInput;
        this.countryCapabilities = countryCapabilities;
    }

    @Override
    public void apply(Candidate candidate, Preferences preferences) throws GeocodingException {
        String confidence = new ValidationConfidence().getConfidence(parsedInput, candidate, preferences, countryCapabilities);
        // Writes under the VALIDATION_CONFIDENCE key, and the address's custom-fields map must
        // already exist because this step does not create it.
        candidate.getAddress().getCustomFields().put(VALIDATION_CONFIDENCE, confidence);

    }
}
