/*
 * Turns an autosuggest lookup result into the geocoder's Candidate model. The constructor checks
 * the preferences, then fills the address and its custom-field map, copies the formatted
 * addresses, builds ranges with their units, sets the match flags and converts the location point.
 * The custom-field map is created in convertAddress and written by several helpers, so
 * convertAddress has to run before convertMatchFields. Extra fields such as distance and matched
 * characters are added only when the preferences ask for all candidate info or list that key.
 */
package com.pb.geocode.interactive;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodeMatchFields;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CandidateRange;
import com.mapinfo.geocode.api.CandidateRangeUnit;
import com.mapinfo.geocode.api.OddEvenIndicator;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedCandidate;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedCandidateRange;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedRangeUnit;
import com.pb.geocode.util.GeocodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *	This class contains the implementation of Interactive geocoder lookup result
 */
public class InteractiveCandidate extends Candidate {
	/** key name used to indicate formatted address string */
	public static final String FORMATTED_STRING = "FORMATTED_STRING";
	/** key name used to indicate formatted preferred address string */
	
	@Deprecated
	public static final String PREFERRED_FORMATTED_STRING = "PREFERRED_FORMATTED_STRING";
	
	/** key name used to indicate preferred location address */
	@Deprecated
	public static final String PREFERRED_LOCATION_ADDRESS = "PREFERRED_LOCATION_ADDRESS";
	/** key name used to indicate preferred administrative area 1 value */
	public static final String PREFERRED_AREA_NAME_1 = "PREFERRED_AREA_NAME_1";
	/** key name used to indicate preferred administrative area 2 value */
	public static final String PREFERRED_AREA_NAME_2 = "PREFERRED_AREA_NAME_2";
	/** key name used to indicate preferred administrative area 3 value */
	public static final String PREFERRED_AREA_NAME_3 = "PREFERRED_AREA_NAME_3";
	/** key name used to indicate preferred administrative area 4 value */
	public static final String PREFERRED_AREA_NAME_4 = "PREFERRED_AREA_NAME_4";
	/** key name used to indicate record type */
	@Deprecated
	public static final String RECORD_TYPE = "RECORD_TYPE";
	/** key name used to indicate category name */
	public static final String CATEGORY = "CATEGORY";
	/** key name used to indicate sub category name */
	public static final String SUB_CATEGORY = "SUB_CATEGORY";
	/** key name used to indicate brand name */
	public static final String BRAND_NAME = "BRAND_NAME";
	/** key name used to indicate unit info */
	public static final String UNIT_INFO = "UNIT_INFO";
	/** key name used to indicate address range info */
	public static final String RANGE_INFO = "RANGE_INFO";
	/** key name used to indicate whether match from user dictionary */
	public static final String FROM_CUSTOM_DATASET = "FROM_CUSTOM_DATASET";
	/** key name used to indicate the calculated distance */
	public static final String DISTANCE = "DISTANCE";
	/** key name used to indicate the unit of calculated distance */
	public static final String DISTANCE_UNIT = "DISTANCE_UNIT";
	/** key name used to indicate the range place name */
	public static final String RANGE_PLACE_NAME = "RANGE_PLACE_NAME";

	/**
	 * Compared case-insensitively against additional-field keys; a matching value becomes the
	 * identifier of the candidate, range or unit.
	 */
	@Deprecated
	public static final String FEATURE_ID = "FEATUREID";

	/**
	 * Compared case-sensitively, so only the exact lowercase key sets a unit's place name and is
	 * left out of its custom values.
	 */
	private static final String FIRM_NAME = "firm_name";

	/**
	 * @param candidate ISuggested object
	 * @param prefs Preferences object
	 * @throws GeocodingException
	 */
	public InteractiveCandidate(ISuggestedCandidate candidate, Preferences prefs) throws GeocodingException {
		// A null preferences object is rejected before any field is set, while a null candidate
		// gives an empty candidate with no exception.
		if (prefs == null)
			throw new GeocodingException("Invalid internal response", ExceptionCode.INTERNAL_ERROR);

		if (candidate != null) {
			// Runs first because it creates the custom-field map that convertMatchFields later
			// writes MATCHED_ON_ entries into.
			convertAddress(candidate, prefs);

			this.formattedStreetAddress = candidate.getFormattedStreetAddress();
			this.formattedLocationAddress = candidate.getFormattedLocationAddress();
			loadRanges(candidate.getSuggestedRangeList());
			convertMatchFields(candidate, prefs);

			// The point is converted into the client coordinate system named in the preferences.
			this.point = GeocodeUtils.getPointFromDirectPosition(candidate.getLocationPoint(), prefs.getClientCoordSysName());
		}
	}

	/*
	 * Convert the ISuggestedCandidate to Candidate
	 */
	protected void convertAddress(ISuggestedCandidate candidate, Preferences prefs) {
		address.setCountry(candidate.getCountry());
		address.setAreaName4(candidate.getAreaName4());
		address.setAreaName3(candidate.getAreaName3());
		address.setAreaName2(candidate.getAreaName2());
		address.setAreaName1(candidate.getAreaName1());

		address.setPlaceName(candidate.getName());
		// field 8 holds the street name
		address.setStreetName(candidate.getFieldValue(8));

		address.setPostCode1(candidate.getPostCode());
		address.setAddressNumber(candidate.getAddressNumber());

		// The map is created only when absent, so entries already present are kept, and every
		// later put relies on it being non-null.
		if (address.getCustomFields() == null) {
			address.setCustomFields(new HashMap<String, String>());
		}

		// Copied before the fixed keys, so an additional field whose uppercased key is
		// FORMATTED_STRING, RECORD_TYPE or CATEGORY is overwritten by the explicit value put
		// below.
		copyAdditionalFields(candidate.getAdditionalFields());
		
		address.getCustomFields().put(FORMATTED_STRING, candidate.getFormattedString());
		this.formattedAddress = candidate.getFormattedString();

		// preferred address fields
		addCustomAddressField(PREFERRED_FORMATTED_STRING, candidate.getFormattedString(), candidate.getFormattedString(true));
		
		// strongly disrecommended to use in new application
		addCustomAddressField(PREFERRED_LOCATION_ADDRESS, candidate.getFormattedLocationAddress(), candidate.getFormattedLocationAddress(true));
		
		// Preferred names are stored only when non-empty and different from the plain value; for
		// example, a plain and preferred area name that are both "North" add no entry.
		addCustomAddressField(PREFERRED_AREA_NAME_1, address.getAreaName1(), candidate.getAreaName1(true));
		addCustomAddressField(PREFERRED_AREA_NAME_2, address.getAreaName2(), candidate.getAreaName2(true));
		addCustomAddressField(PREFERRED_AREA_NAME_3, address.getAreaName3(), candidate.getAreaName3(true));
		addCustomAddressField(PREFERRED_AREA_NAME_4, address.getAreaName4(), candidate.getAreaName4(true));

		// record type
		address.getCustomFields().put(RECORD_TYPE, String.valueOf(candidate.getType()));

		// Null or empty category, subcategory and brand values add no key at all.
		if (StringUtils.isNotEmpty(candidate.getCategory())) {
			address.getCustomFields().put(CATEGORY, candidate.getCategory());
		}
		if (StringUtils.isNotEmpty(candidate.getSubCategory())) {
			address.getCustomFields().put(SUB_CATEGORY, candidate.getSubCategory());
		}
		if (StringUtils.isNotEmpty(candidate.getBrandName())) {
			address.getCustomFields().put(BRAND_NAME, candidate.getBrandName());
		}
		
		// add from custom dataset info
		addAdditionalField(prefs, FROM_CUSTOM_DATASET, String.valueOf(candidate.isFromUserDictionary()));
		
		// add distance per request
		addAdditionalField(prefs, DISTANCE, String.valueOf(candidate.getDistance()));
		// Null units become an empty string, which addAdditionalField then drops, so no
		// DISTANCE_UNIT key is stored.
		addAdditionalField(prefs, DISTANCE_UNIT, candidate.getDistanceUnits() != null ? candidate.getDistanceUnits().name() : "");
		
		copyMatchedCharacters(candidate.getMatchedFieldCharacters(), prefs);
	}
	
	/**
	 * Keys are uppercased, so keys that differ only in case collapse into one entry, and the one
	 * iterated last wins. A FEATUREID key sets the identifier and is still copied as a custom
	 * field.
	 */
	private void copyAdditionalFields(Map<String, String> addiMap) {
		if (addiMap != null) {
			for (Map.Entry<String, String> entry : addiMap.entrySet()) {
				if (FEATURE_ID.equalsIgnoreCase(entry.getKey())) {
					this.identifier = entry.getValue();
				}
				address.getCustomFields().put(entry.getKey().toUpperCase(), entry.getValue());
			}
		}
	}

	private void copyMatchedCharacters(Map<String, String> matched, Preferences prefs) {
		
		if (matched != null) {
			String ggsKey;
			
			for(Map.Entry<String,String> entry: matched.entrySet()) {
				// For example, a matched key "street" is stored as "MATCHED_FROM_STREET", subject
				// to the same preference filter as other additional fields.
				ggsKey = "MATCHED_FROM_" + entry.getKey().toUpperCase();
				
				addAdditionalField(prefs, ggsKey, entry.getValue());
			}
		}
	}
	
	/*
	 * convert the matched fields
	 */
	protected void convertMatchFields(ISuggestedCandidate candidate, Preferences prefs) {
		Map<String, Integer> map = candidate.getMatchedFields();
		// Match flags are built only when the candidate reports matched fields and the preferences
		// ask for all info or for the match descriptor; otherwise matchedFields keeps its
		// inherited value.
		if (map != null && (prefs.isReturnAllCandidateInfo() || (prefs.getReturnFieldsDescriptor() != null && prefs.getReturnFieldsDescriptor().isReturnMatchDescriptor()))) {
			this.matchedFields = new GeocodeMatchFields();

			Integer value;
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				value = entry.getValue();
				// Each numeric code sets one flag, and codes 11 and 12 both set the
				// street-directional flag. The Category and SubCategory key checks are reached
				// only when the value matches none of the codes.
				if (4 == value) {
					this.matchedFields.setMatchOnAddressNumber(true);
				} else if (15 == value) {
					this.matchedFields.setMatchOnPostCode1(true);
				} else if (201 == value) {
					this.matchedFields.setMatchOnPostCode2(true);
				} else if (16 == value) {
					this.matchedFields.setMatchOnAreaName1(true);
				} else if (17 == value) {
					this.matchedFields.setMatchOnAreaName2(true);
				} else if (18 == value) {
					this.matchedFields.setMatchOnAreaName3(true);
				} else if (19 == value) {
					this.matchedFields.setMatchOnAreaName4(true);
				} else if (8 == value) {
					this.matchedFields.setMatchOnStreetName(true);
				} else if (11 == value) {
					this.matchedFields.setMatchOnStreetDirectional(true);
				} else if (12 == value) {
					this.matchedFields.setMatchOnStreetDirectional(true);
				} else if (7 == value) {
					this.matchedFields.setMatchOnPlaceName(true);
				} else if ("Category".equals(entry.getKey())) {
					address.getCustomFields().put("MATCHED_ON_" + CATEGORY, "true");
				} else if ("SubCategory".equals(entry.getKey())) {
					address.getCustomFields().put("MATCHED_ON_" + SUB_CATEGORY, "true");
				}
			}
		}
	}
	
	/**
	 * Null or empty values are dropped first. A value is stored when all candidate info is
	 * requested, or when the descriptor's custom-field key list contains this exact key; for
	 * example, DISTANCE is dropped if that list lacks "DISTANCE".
	 */
	private void addAdditionalField(Preferences prefs, String fieldKey, String fieldValue) {
		
		if (StringUtils.isEmpty(fieldValue))
			return;
		
		if(prefs.isReturnAllCandidateInfo()) {
			address.getCustomFields().put(fieldKey, fieldValue);
		} else if (prefs.getReturnFieldsDescriptor() != null && prefs.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn() != null && prefs.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn().contains(fieldKey)) {
			address.getCustomFields().put(fieldKey, fieldValue);
		} 
	}

	/**
	 * A null original value counts as different, so any non-empty preferred value is stored in
	 * that case.
	 */
	private void addCustomAddressField(String fieldName, String originalValue, String newValue) {
		if (StringUtils.isNotEmpty(newValue) && (!newValue.equals(originalValue))) {
			address.getCustomFields().put(fieldName, newValue);
		}
	}
	/*
	 * load ranges
	 */
	protected void loadRanges(List<ISuggestedCandidateRange> rangeList) {
		if (rangeList != null) {

			for (ISuggestedCandidateRange item : rangeList) {
				// Each range gets its RANGE_INFO text first, so an additional field whose
				// uppercased key is RANGE_INFO overwrites it.
				CandidateRange range = new CandidateRange();
				range.setHighHouse(item.getTo());
				range.setLowHouse(item.getFrom());
				range.setOddEvenIndicator(this.getOddEvenType(item.getOddEvenType()));
				range.setUnits(convertUnits(item.getRangeUnits()));
					
				// add range info to custom fields
				range.getCustomValues().put(RANGE_INFO, item.getRangeString());
				if (item.getAdditionalFields() != null) {
					for (String key: item.getAdditionalFields().keySet()) {
						// Formatted-string and feature-id keys set range properties and are still
						// copied as uppercased custom values. Only the range-place-name key is
						// kept out of the custom values.
						if (FORMATTED_STRING.equalsIgnoreCase(key)) {
							range.setFormattedAddress(item.getAdditionalFields().get(key));
						} else if (FEATURE_ID.equalsIgnoreCase(key)) {
							range.setIdentifier(item.getAdditionalFields().get(key));
						}
						if (RANGE_PLACE_NAME.equalsIgnoreCase(key)) {
							range.setPlaceName(item.getAdditionalFields().get(key));
						} else {
							range.getCustomValues().put(key.toUpperCase(), item.getAdditionalFields().get(key));
						}
					}
				}
				
				// Ranges are appended to the inherited list without clearing it.
				this.ranges.add(range);
			}
		}
	}
	protected List<CandidateRangeUnit> convertUnits(List<ISuggestedRangeUnit> unitList) {
		// A null unit list yields an empty list rather than null.
		List<CandidateRangeUnit> units = new ArrayList<CandidateRangeUnit>();
		if(unitList != null) {
			for (ISuggestedRangeUnit item : unitList) {
				CandidateRangeUnit unit = new CandidateRangeUnit();
			
				// add unit info
				unit.getCustomValues().put(UNIT_INFO, item.getUnitString());
				if (item.getAdditionalFields() != null) {
					// The place name is null when the exact "firm_name" key is absent; other case
					// spellings of that key are copied as custom values.
					String val = item.getAdditionalFields().get(FIRM_NAME);
					unit.setPlaceName(val);
					for (String key: item.getAdditionalFields().keySet()) {
						if (FORMATTED_STRING.equalsIgnoreCase(key)) {
							unit.setFormattedAddress(item.getAdditionalFields().get(key));
						} else if (FEATURE_ID.equalsIgnoreCase(key)) {
							unit.setIdentifier(item.getAdditionalFields().get(key));
						}
						if (!FIRM_NAME.equals(key)) {
							unit.getCustomValues().put(key.toUpperCase(), item.getAdditionalFields().get(key));
						}
					}
				}
					
				units.add(unit);
			}
		}
		return units;
	}

	/**
	 * Maps 0 to BOTH, 1 to ODD and 2 to EVEN. Every other value, including -1, gives UNKNOWN.
	 */
	protected OddEvenIndicator getOddEvenType(int type) {
		OddEvenIndicator retVal;

		switch (type) {
		case 0:
			retVal = OddEvenIndicator.BOTH;
			break;

		case 1:
			retVal = OddEvenIndicator.ODD;
			break;

		case 2:
			retVal = OddEvenIndicator.EVEN;
			break;

		case -1:
			retVal = OddEvenIndicator.UNKNOWN;
			break;

		default:
			retVal = OddEvenIndicator.UNKNOWN;
		}

		return retVal;
	}

}
