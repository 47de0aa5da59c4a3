/*
 * Supplies per-field factors to AbstractConfidence by grading each field through
 * ConfidenceFieldStatus and looking the outcome up in the ConfidenceContext. An outcome of -1
 * drops the field so its weight is prorated away. That happens for state or postal code when
 * CountryFieldNoSupported reports them unsupported, and for house and apartment number after a low
 * supported data level.
 */
package com.pb.geocode.metadata.conf;

import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.Preferences;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ValidationConfidence extends AbstractConfidence {

	/**
	 * Set while grading STREET_NAME, which AbstractConfidence visits before HOUSE_NUMBER and
	 * APARTMENT_NUMBER; once true it stays true for this instance's later calls.
	 */
	boolean supportLevelFlag = false;

	@Override
	protected float getFactor(int field, String precisionCode, FieldsMatching fieldsMatchingMap,
			Map<String, String> parsedInputAddressMap, Address address, Preferences preferences,
			CapabilitiesResponse capabilitiesResponse) {

		int outcome = ConfidenceFieldStatus.FAILURE;
		// Stays 0 when capabilities are missing or list no operations, and 0 passes the <= 4 test
		// below, so house and apartment number are then excluded; only the first operation's first
		// support level is read.
		Integer supportedLevel = 0;
		if (capabilitiesResponse != null && !capabilitiesResponse.getSupportedOperations().isEmpty()) {
			supportedLevel = capabilitiesResponse.getSupportedOperations().get(0)
					.getLevelsOfSupport().get(0).getSupportedDataLevel();
		}
		// Without FieldsMatching every field keeps FAILURE, whose factor is 0.0 in every row, so
		// the confidence is 0.
		if (fieldsMatchingMap != null) {
			ConfidenceFieldStatus confidenceFieldStatus = new ConfidenceFieldStatus();
			switch (field) {
			case Confidence.STATE:
				if (parsedInputAddressMap.size() != 0) {
					if (CountryFieldNoSupported.isFieldNotSupported(address.getCountry(), Confidence.STATE))
						outcome = -1;
					else
						outcome = confidenceFieldStatus.getStateStatus(fieldsMatchingMap, parsedInputAddressMap,
								address);
				}
				break;
			case Confidence.COUNTY:
				outcome = confidenceFieldStatus.getCountyStatus(fieldsMatchingMap, parsedInputAddressMap, address);
				break;
			case Confidence.CITY:
				outcome = confidenceFieldStatus.getCityStatus(precisionCode, fieldsMatchingMap, parsedInputAddressMap,
						address);
				break;
			case Confidence.POSTAL_CODE:
				if (address != null) {
					if (CountryFieldNoSupported.isFieldNotSupported(address.getCountry(), Confidence.POSTAL_CODE))
						outcome = -1;
					else
						outcome = confidenceFieldStatus.getPostalCodeStatus(precisionCode, fieldsMatchingMap,
								parsedInputAddressMap, address);

				}
				break;
			case Confidence.STREET_NAME:

				// a low supported data level leaves house number and apartment number out
				if (supportedLevel != null && supportedLevel <= 4) {
					supportLevelFlag = true;
				}
				outcome = confidenceFieldStatus.getStreetNameStatus(precisionCode, fieldsMatchingMap,
						parsedInputAddressMap, address);
				break;
			case Confidence.HOUSE_NUMBER:
				// With house number and apartment both dropped, proration is 1 - 0.15 - 0.05 =
				// 0.80, and the weighted sum of the rest is divided by it.
				if (supportLevelFlag)
					outcome = -1;
				else
					outcome = confidenceFieldStatus.getHouseNumberStatus(precisionCode, fieldsMatchingMap,
							parsedInputAddressMap, address);
				break;
			case Confidence.APARTMENT_NUMBER:

				// An empty unit value on the candidate excludes the apartment field instead of
				// scoring it.
				if (supportLevelFlag || (StringUtils.isEmpty(address.getUnitValue()) || address.getUnitValue() == null))
					outcome = -1;
				else
					outcome = confidenceFieldStatus.getApartmentNumberStatus(parsedInputAddressMap, address);
				break;
			default:
				outcome = ConfidenceFieldStatus.FAILURE;
			}
		}
		return this.confidenceContext.getFactor(field, outcome);
	}

}
