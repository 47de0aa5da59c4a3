package com.pb.geocode.metadata.conf;

import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.Preferences;

import java.util.Map;

/**
 * Non tread-safe implementation for calculating the confidence value
 *
 * @see Confidence
 */
public abstract class  AbstractConfidence implements Confidence {
	private static final String[] confidenceStrings = new String[101];

	static {
		// Lookup table of the confidence strings for 0..100
		for (int i = 0; i <= 100; i++) {
			confidenceStrings[i] = Integer.toString(i);
		}
	}

	private static String getConfidenceString(int confidence) {
		if ((confidence < 0) || (confidence > 100)) {
			return "Invalid confidence: " + confidence;
		} else
			return confidenceStrings[confidence];
	}

	protected ConfidenceContext confidenceContext = new ConfidenceContext();

	@Override
	public String getConfidence(Map<String, String> parsedInputAddressMap, Candidate candidate, Preferences preferences,
								CapabilitiesResponse capabilitiesResponse) {
		// the result from the confidence algorithm
		float fConfidence = getConfidenceValue(parsedInputAddressMap, candidate, preferences, capabilitiesResponse);

		int iConfidence = (int) (fConfidence * 100F);

		return getConfidenceString(iConfidence);
	}


	/**
	 * Gets the confidence value in the range of 0..1
	 *
	 * @param parsedInputAddressMap the input address parsed into key, value pairs
	 * @param candidate             the candidate for which to calculate the confidence value
	 * @return a confidence value between 0 (0%) and 1 (100%)
	 * @see #getConfidence
	 */
	private float getConfidenceValue(Map<String, String> parsedInputAddressMap, Candidate candidate, Preferences preferences,
									 CapabilitiesResponse capabilitiesResponse) {
		float fConfidence = 0.0f;
		float fProration = 1.0f;

		// dynamically incorporate the fields.
		for (int field = 0; field < NUM_FIELDS; field++) {
			float weight = confidenceContext.getWeight(field);
			float factor =
					getFactor(field, candidate.getPrecisionCode(), candidate.getMatchedFields(), parsedInputAddressMap,
							candidate.getAddress(), preferences, capabilitiesResponse);

			if (factor < 0.0f) {
				// the fact is not valid (don't use)
				fProration -= weight;
			} else {
				fConfidence += weight * factor;
			}
		}

		if (fProration < 1.0f) {
			if ((-0.0000001f < fProration) && (fProration < 0.0000001f))
				fConfidence = 1.0f;

			else
				fConfidence /= fProration;
		}

		return fConfidence;
	}

	

	/**
	 * get the confidence factor for the indicated confidence field.
	 *
	 * @param field              the field to get the factor for
	 * @param precisionCode      the precision code of the candidate
	 * @param fieldsMatchingMap  which fields of the candidate matched
	 * @param parsedInputAddress the input address parsed into key, value pairs
	 * @param address            the address of the candidate
	 * @param capabilitiesResponse
	 * @return the confidence factor for the field, or a negative value if the field is not used
	 */

	protected abstract float getFactor(int field, String precisionCode, FieldsMatching fieldsMatchingMap,
									   Map<String, String> parsedInputAddress, Address address, Preferences preferences,
									   CapabilitiesResponse capabilitiesResponse);
}
