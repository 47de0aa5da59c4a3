/*
 * Grades each address field of a candidate as SUCCESS, CHANGED, FILLED or FAILURE (0 to 3). It
 * compares the parsed input value, the candidate address value, the FieldsMatching flag and, for
 * some fields, the precision code. These codes are column indexes into the ConfidenceContext
 * factor table. Every field method returns FAILURE for an empty parsed map or a null address. The
 * exceptions are the city and postal code checks, which can succeed earlier from the precision
 * code alone.
 */
package com.pb.geocode.metadata.conf;

import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.FieldsMatching;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This class checks confidence for the given fields
 */
public class ConfidenceFieldStatus {
	
	protected static final int SUCCESS =0;
	protected static final int CHANGED = 1;
	protected static final int FILLED = 2;
	protected static final int FAILURE = 3;
	/**
	 * Positions in the precision code checked against the letters below: in "S5HPNTSCZA", index 2
	 * is H, 4 is N, 7 is C and 8 is Z. So, given a non-empty parsed map and an address, house
	 * number, street, city and postal code would all be SUCCESS.
	 */
	private static final int RC_POS_HOUSE_NUMBER = 2;
	private static final int RC_POS_STREET_NAME = 4;
	private static final int RC_POS_CITY = 7;
	private static final int RC_POS_POSTAL_CODE = 8;
	private static final String RC_HOUSE_NUMBER = "H";
	private static final String RC_STREET_NAME = "N";
	private static final String RC_CITY = "C";
	private static final String RC_POSTAL_CODE = "Z";

	protected int getCityStatus(String precisionCode, FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		// G followed by 1 to 4 anywhere in the precision code counts as a city success before the
		// map or address is examined.
		if (precisionCode != null && Pattern.compile("G[1-4]").matcher(precisionCode).find()) {
			return SUCCESS;
		} 
		//If parsed input map size is 0 or address is null
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		//Flag 'G' is not available or empty but parse map values and address values to get Area name 3
		String parsedInputCity = parsedInputAddressMap.get("PARSED_INPUT_AREA_NAME_3");
		String addressCity = address.getAreaName3();	
		boolean isMatchOnCity = fieldsMatchingMap.isMatchOnAreaName3();
		// The length check keeps charAt in range; a code of 7 characters or fewer skips this test
		// and goes to the value comparison.
		if(precisionCode.length() > RC_POS_CITY && StringUtils.equalsIgnoreCase(Character.toString(precisionCode.charAt(RC_POS_CITY)),RC_CITY)){
			return SUCCESS;
		} 
		return getMandatoryFieldStatus(parsedInputCity,addressCity,isMatchOnCity);
	}
	
	protected int getCountyStatus(FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		//If parsed input map is empty or address is null
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		//Parse input address map to get the county and address field to get Area name 2
		String parsedInputCounty = parsedInputAddressMap.get("PARSED_INPUT_AREA_NAME_2");
		String addressCounty = address.getAreaName2();
		boolean isMatchOnCounty = fieldsMatchingMap.isMatchOnAreaName2();
		return getMandatoryFieldStatus(parsedInputCounty,addressCounty,isMatchOnCounty);
	}
	
	protected int getStateStatus(FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		} 
		String parsedInputState = parsedInputAddressMap.get("PARSED_INPUT_AREA_NAME_1");
		String addressState = address.getAreaName1();
		boolean isMatchOnState = fieldsMatchingMap.isMatchOnAreaName1();
		return getMandatoryFieldStatus(parsedInputState,addressState,isMatchOnState);
	}
	
	protected int getPostalCodeStatus(String precisionCode, FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		// Like the city check, Z followed by 1 to 3 anywhere in the code succeeds before the
		// empty-map and null-address guard.
		if (precisionCode != null && Pattern.compile("Z[1-3]").matcher(precisionCode).find()) {
			return SUCCESS;
		}
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		String parsedInputPostCode = parsedInputAddressMap.get("PARSED_INPUT_POST_CODE_1");
		String addressPostCode = address.getPostCode1();	
		boolean isMatchOnPostCode = fieldsMatchingMap.isMatchOnPostCode1();
		if(precisionCode.length() > RC_POS_POSTAL_CODE && StringUtils.equalsIgnoreCase(Character.toString(precisionCode.charAt(RC_POS_POSTAL_CODE)),RC_POSTAL_CODE)){
			return SUCCESS;
		} 
		return getMandatoryFieldStatus(parsedInputPostCode,addressPostCode,isMatchOnPostCode);
	}
	
	protected int getStreetNameStatus(String precisionCode, FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		String parsedInputStreetName = parsedInputAddressMap.get("PARSED_INPUT_STREET_NAME");
		String addressStreetName = address.getStreetName();
		boolean isMatchOnStreet = fieldsMatchingMap.isMatchOnStreetName();
		if(precisionCode.length() > RC_POS_STREET_NAME && StringUtils.equalsIgnoreCase(Character.toString(precisionCode.charAt(RC_POS_STREET_NAME)),RC_STREET_NAME)){
			return SUCCESS;
		} 
		return getMandatoryFieldStatus(parsedInputStreetName,addressStreetName,isMatchOnStreet);
					
	}
	
	protected int getHouseNumberStatus(String precisionCode, FieldsMatching fieldsMatchingMap , Map<String, String> parsedInputAddressMap, Address address){
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		String parsedInputAddressNumber = parsedInputAddressMap.get("PARSED_INPUT_ADDRESS_NUMBER");
		String addressHouseNumber = address.getAddressNumber();
		boolean isMatchOnAddressNumber = fieldsMatchingMap.isMatchOnAddressNumber();
		// The match flag and the H at position 2 are combined here, and the remaining checks
		// repeat the order of getMandatoryFieldStatus inline.
		if(isMatchOnAddressNumber ||  ((precisionCode.length() > RC_POS_HOUSE_NUMBER) && StringUtils.equalsIgnoreCase(Character.toString(precisionCode.charAt(RC_POS_HOUSE_NUMBER)),RC_HOUSE_NUMBER))){
			return SUCCESS;
		} 
		else if(!StringUtils.isEmpty(addressHouseNumber) && StringUtils.isEmpty(parsedInputAddressNumber)){
			return FILLED;
		}
		else if(!StringUtils.equalsIgnoreCase(parsedInputAddressNumber,addressHouseNumber )) {
			return CHANGED;
		}
		return FAILURE;
	}
	
	/**
	 * Order decides the result: the match flag wins; a value only on the address is FILLED; values
	 * differing ignoring case are CHANGED; equal values without the flag, including both null,
	 * reach FAILURE. Input "main" against address "Main" with the flag false gives FAILURE.
	 */
	private int getMandatoryFieldStatus(String parsedInputField, String address, boolean isMatchOnField){
		if (isMatchOnField) {
			return SUCCESS ;
		} 
		else if(!StringUtils.isEmpty(address) && StringUtils.isEmpty(parsedInputField)){			
			return FILLED;
		} 
		else if(!StringUtils.equalsIgnoreCase(parsedInputField,address)) {
			return CHANGED;
		}	
		return FAILURE;
	}
	
	/**
	 * Apartment status uses no match flag or precision-code check, only the two unit values.
	 */
	public int getApartmentNumberStatus(Map<String, String> parsedInputAddressMap, Address address){
		if (parsedInputAddressMap.size() == 0 || address == null) {
			return FAILURE;
		}
		String parsedInputAddressUnitValue = parsedInputAddressMap.get("PARSED_INPUT_UNIT_VALUE");
		String addressUnitValue = address.getUnitValue();
		return getFieldStatus(parsedInputAddressUnitValue,addressUnitValue);
	}
	
	private int getFieldStatus(String parsedInputField, String addressField){
		// Here case-insensitive equality, including both null, is itself SUCCESS, so "4B" against
		// "4b" succeeds; a unit only on the address is FILLED and another difference is CHANGED.
		if (StringUtils.equalsIgnoreCase(parsedInputField, addressField)) {
			return SUCCESS ;
		} 
		else if(!StringUtils.isEmpty(addressField) && StringUtils.isEmpty(parsedInputField)){			
			return FILLED;
		} 
		else if(!StringUtils.equalsIgnoreCase(parsedInputField,addressField)) {
			return CHANGED;
		}
		return FAILURE;
	}
}
