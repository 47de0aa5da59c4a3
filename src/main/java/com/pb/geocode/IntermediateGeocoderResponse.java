/*
 * Turns a geocoding engine's result into a serializable response, either from a forward
 * ClientGeocodeResponse or from a ReverseGeocodeResponse, wrapping each engine candidate in an
 * InternalCandidate and keeping them in engine order. The forward path may also copy the parsed
 * input address into a string map of custom values, when match scores or the RETURN_PARSED_INPUT
 * custom preference ask for it. The reverse path caps how many candidates it keeps at the
 * preference limit and can rewrite each candidate's distance in feet. Callers read the result
 * through the getters, toString, or convertToMap, which nests each candidate's own map.
 */
package com.pb.geocode;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.GeoSerialize;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.util.GeocodeUtils;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.user.ClientGeocodeResponse;
import com.mapinfo.mapmarker.user.ReverseGeocodeResponse;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.geocode.converter.InternalCandidate;
import com.pb.geocode.metadata.MatchScoreCalculator;
import com.pb.geocoding.config.manager.ConfigurationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class IntermediateGeocoderResponse implements Response, GeoSerialize, Serializable {
	/**
	 * The platform line separator, so toString output uses the host's line endings.
	 */
	private static final String newline = System.getProperty("line.separator");
	
	/**
	 * May be null, since setCandidates can store null; addCandidate then recreates the list, and
	 * getCandidates and toString treat null as empty.
	 */
	private List<Candidate> candidates = null;
	private int totalPossibleCandidates = 0;  
	private int totalMatches = 0;
	/**
	 * Holds only entries whose key and value are both non-empty; a later put with the same key
	 * replaces the earlier value.
	 */
	private Map<String,String> customValues = new HashMap<String,String>();
	
	public IntermediateGeocoderResponse(){
		candidates = new ArrayList<Candidate>();
	}
	
	/**
	 * Both totals take the engine's close-match count, so they are equal here. Candidates are
	 * converted for indexes 0 up to candidateCount minus one, all sharing the same parsed input
	 * address; a GeocodingException from any conversion stops construction.
	 */
	public IntermediateGeocoderResponse(ClientGeocodeResponse response,Preferences preferences,
										ConfigurationManager manager) throws GeocodingException 
	{
		setTotalMatches(response.totalPossibleCloseMatchCandidates());
		setTotalPossibleCandidates(response.totalPossibleCloseMatchCandidates());	
		ParsedInputAddress parsedInputAddress = response.getParsedInputAddress();
		
		int tot = response.candidateCount();
		for(int i = 0; i < tot; i++){
			addCandidate(new InternalCandidate(response.candidateAt(i), preferences, parsedInputAddress, manager));
		}
		
		boolean matchScore = GeocodeUtils.shouldReturnField(MatchScoreCalculator.MATCH_SCORE, preferences);
		String returnParsedInput = com.pb.geocode.util.GeocodeUtils.getCustomPreferenceValue("RETURN_PARSED_INPUT", preferences);
		
		// Because && binds tighter than ||, fields are copied when the match score is requested,
		// or when RETURN_PARSED_INPUT is non-empty and reads as true: "TRUE" copies them, "yes"
		// does not. With no parsed address nothing is copied.
		if(parsedInputAddress!=null && (matchScore || StringUtils.isNotEmpty(returnParsedInput) && Boolean.valueOf(returnParsedInput.toLowerCase()))){
			addIfNotNull("PARSED_INPUT_ADDRESS_NUMBER", parsedInputAddress.getAddressNumber());
			addIfNotNull("PARSED_INPUT_PLACE_NAME", parsedInputAddress.getPlaceName());
			addIfNotNull("PARSED_INPUT_STREET_NAME", parsedInputAddress.getMainAddress());
			addIfNotNull("PARSED_INPUT_AREA_NAME_1", parsedInputAddress.getAreaName1());
			addIfNotNull("PARSED_INPUT_AREA_NAME_2", parsedInputAddress.getAreaName2());
			addIfNotNull("PARSED_INPUT_AREA_NAME_3", parsedInputAddress.getAreaName3());
			addIfNotNull("PARSED_INPUT_AREA_NAME_4", parsedInputAddress.getAreaName4());
			addIfNotNull("PARSED_INPUT_POST_CODE_1", parsedInputAddress.getPostCode1());
			addIfNotNull("PARSED_INPUT_POST_CODE_2", parsedInputAddress.getPostCode2());
			addIfNotNull("PARSED_INPUT_GENERIC_FIELD_1", parsedInputAddress.getGenericField1());
			addIfNotNull("PARSED_INPUT_GENERIC_FIELD_2", parsedInputAddress.getGenericField2());
			addIfNotNull("PARSED_INPUT_GENERIC_FIELD_3", parsedInputAddress.getGenericField3());
			addIfNotNull("PARSED_INPUT_GENERIC_FIELD_4", parsedInputAddress.getGenericField4());
			addIfNotNull("PARSED_INPUT_INTERSECTING_STREET", parsedInputAddress.getGenericField2());
			addIfNotNull("PARSED_INPUT_COUNTRY", parsedInputAddress.getCountry());
			addIfNotNull("PARSED_INPUT_STREET_POST_DIRECTIONAL", parsedInputAddress.getPostDirectional());
			addIfNotNull("PARSED_INPUT_STREET_PRE_DIRECTIONAL", parsedInputAddress.getPreDirectional());
			addIfNotNull("PARSED_INPUT_STREET_POST_TYPE", parsedInputAddress.getPostThoroughfareType());
			addIfNotNull("PARSED_INPUT_STREET_PRE_TYPE", parsedInputAddress.getPreThoroughfareType());
			addIfNotNull("PARSED_INPUT_UNIT_TYPE", parsedInputAddress.getUnitType());
			addIfNotNull("PARSED_INPUT_UNIT_VALUE", parsedInputAddress.getUnitValue());
			
			// A raw map whose entries are read as String pairs. Keys are upper-cased, so "zip4" is
			// stored as "ZIP4", and one that matches a fixed key above overwrites that value.
			HashMap additional = parsedInputAddress.getAdditionalFields();
			
			if(additional!=null){
				Iterator<Entry<String, String>> itr = additional.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry<String,String> entry = itr.next();
					addIfNotNull(entry.getKey().toUpperCase(), entry.getValue());
				}
			}
		}
		
	}
	
	public IntermediateGeocoderResponse(ReverseGeocodeResponse response, boolean convertToFeet,
										Preferences preferences,ConfigurationManager manager) throws GeocodingException 
	{
		// A limit of -1 means no cap. With 12 engine candidates and a limit of 5 the count is 5;
		// with a limit of -1 it is 12; with 3 candidates and a limit of 5 it stays 3. Both totals
		// get this capped count.
		int totalCount = response.candidateCount() > preferences.getMaxReturnedCandidates() &&
						 preferences.getMaxReturnedCandidates() != -1 ? preferences.getMaxReturnedCandidates() : 
							 											response.candidateCount();
		
		setTotalMatches(totalCount);
	    setTotalPossibleCandidates(totalCount);
		
		for(int i = 0; i < totalCount; i++){
			Candidate candidate = new InternalCandidate(response.candidateAt(i), preferences, manager);
			
			// The stored distance text must parse as a double, or NumberFormatException escapes.
			// Both fields on the candidate's address are overwritten, so later readers see feet; a
			// mile-based 0.5, for instance, becomes 2640.0 with the FEET unit.
			if(convertToFeet){
				String distStr = candidate.getCustomFieldValue(InternalCandidate.REVERSE_GEOCODE_DISTANCE);
				String unitStr = candidate.getCustomFieldValue(InternalCandidate.REVERSE_GEOCODE_DISTANCE_UNIT);
				
				DistanceUnit unit = DistanceUnit.fromValueWithDefault(unitStr);
				
				Length orig = new Length(Double.parseDouble(distStr),unit.getLinearUnit());				
				
				candidate.getAddress().addCustomField(InternalCandidate.REVERSE_GEOCODE_DISTANCE, 
													  String.valueOf(orig.getValue(LinearUnit.FOOT)));
				candidate.getAddress().addCustomField(InternalCandidate.REVERSE_GEOCODE_DISTANCE_UNIT, DistanceUnit.FEET.toString());
				
			}
			
			addCandidate(candidate);
		}
	}
	
	
	/**
	 * Skipping null or empty values means absent parsed parts leave no entry instead of an empty
	 * string.
	 */
	protected void addIfNotNull(String key, String value){
		if(!StringUtils.isEmpty(value) && !StringUtils.isEmpty(key)){
			customValues.put(key, value);
		}
	}
	
	/**
	 * The null check covers a list that setCandidates cleared.
	 */
	void addCandidate(Candidate candidate) {
		if(candidates == null){
			candidates = new ArrayList<Candidate>();
		}
		
		this.candidates.add(candidate);
	}	
	
	/**
	 * Appends in the given list's order; a null list throws NullPointerException.
	 */
	void addCandidates(List<Candidate> candidates){
		for(Candidate candidate : candidates){
			addCandidate(candidate);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Candidate> getCandidates() {
		if(candidates==null){
			return Collections.EMPTY_LIST;
		}
		
		return candidates;
	}

	void setCandidates(List<Candidate> candidates) {
		this.candidates = candidates;
	}

	public int getTotalPossibleCandidates() {
		return totalPossibleCandidates;
	}

	void setTotalPossibleCandidates(int value) {
		this.totalPossibleCandidates = value;
	}

	public int getTotalMatches() {
		return totalMatches;
	}

	void setTotalMatches(int value) {
		this.totalMatches = value;
	}

	/**
	 * Prints the found total, the current list size as the returned count, and the close-match
	 * total, then each candidate numbered from 0.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("Total candidates found: ");
		sb.append(totalPossibleCandidates);
		sb.append(newline);
		
		sb.append("Total candidates returned: ");
		sb.append(candidates==null?0:candidates.size());
		sb.append(newline);
		
		sb.append("Total close candidates found: ");
		sb.append(totalMatches);
		sb.append(newline);
		sb.append(newline);
		
		int i = 0;
		
		if(candidates!=null){
			for(Candidate candidate : candidates){
				sb.append("Candidate ");
				sb.append(i);
				i++;
				sb.append(":");
				sb.append(newline);
				sb.append(candidate.toString());
				sb.append(newline);
				sb.append(newline);
			}
		}
		
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> convertToMap() {
		Map<String, Object> retVal = new HashMap<String, Object>();
		List<Object> arrayOfCands = new ArrayList<Object>();
		for (Candidate cand : getCandidates()) {
			arrayOfCands.add(cand.convertToMap());
		}
		retVal.put("candidates", arrayOfCands);
		retVal.put("totalPossibleCandidates", String.valueOf(totalPossibleCandidates));
		retVal.put("totalPossibleCloseMatchCandidates", String.valueOf(totalMatches));
		retVal.put("customValues", customValues);

		return retVal;
	}

	/**
	 * Returns the live map, so callers can add or remove custom values.
	 */
	public Map<String, String> getCustomValues() {
		return customValues;
		
	}

	public Set<String> getCustomFieldKeys() {
		return customValues.keySet();
	}

	public String getCustomFieldValue(String key) {
		return customValues.get(key);
	}

}
