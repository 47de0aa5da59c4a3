package com.pb.geocode.metadata.conf;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Preferences;

import java.util.Map;

/**
 * Interface for calculating a confidence value.
 * 
 * 
 */
public interface Confidence {

	// confidence fields
	int STATE = 0;
	int COUNTY = 1;
	int CITY = 2;
	int POSTAL_CODE = 3;
	int STREET_NAME = 4;
	int HOUSE_NUMBER = 5;
	int APARTMENT_NUMBER =6;
	
	int NUM_FIELDS = 7;

	// additional fields
	int LOCALITY = 8;

	/**
	 * Gets the confidence value as a String.
	 * 
	 * @param parsedInputAddressMap
	 *            the input address parsed in key, value pairs
	 * @param candidate
	 *            the candidate for which to calculate the confidence value
	 * @return the confidence value as a percentage from "0" to "100" as a
	 *         string.
	 */
	String getConfidence(Map<String, String> parsedInputAddressMap, Candidate candidate, Preferences preferences,
		CapabilitiesResponse capabilitiesResponse);

}
