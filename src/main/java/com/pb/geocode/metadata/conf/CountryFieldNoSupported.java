/*
 * Keeps a fixed table from country code to the set of Confidence field constants treated as
 * unsupported for that country, and answers lookups against it through one static method. The map
 * is filled once in the static initializer and only read afterward.
 */
package com.pb.geocode.metadata.conf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * CountryFieldNoSupported
 * Fields which are not supported will be mapped by country
 *
 */
public class CountryFieldNoSupported {
	
	  /**
	   * Keys are matched exactly as written below, so lookups are case-sensitive.
	   */
	  private static final Map<String, Set<Integer>> countrySpecificFieldMultiMap =  new HashMap<String, Set<Integer>>();
	
	  static {
		  
		  countrySpecificFieldMultiMap.put("GBR", new HashSet<Integer>(Arrays.asList(Confidence.STATE)));

		  countrySpecificFieldMultiMap.put("FRA", new HashSet<Integer>(Arrays.asList(Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("DEU", new HashSet<Integer>(Arrays.asList(Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("BEL", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("CHE", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("NOR", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("AUT", new HashSet<Integer>(Arrays.asList(Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("DNK", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY)));
		  // IRL is the only entry that also lists POSTAL_CODE.
		  countrySpecificFieldMultiMap.put("IRL", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY, Confidence.POSTAL_CODE)));
		  countrySpecificFieldMultiMap.put("FIN", new HashSet<Integer>(Arrays.asList(Confidence.CITY, Confidence.LOCALITY)));

		  
		  countrySpecificFieldMultiMap.put("AUS", new HashSet<Integer>(Arrays.asList(Confidence.LOCALITY)));
		  countrySpecificFieldMultiMap.put("NZL", new HashSet<Integer>(Arrays.asList(Confidence.STATE)));
		  }
	  
	  /**
	   * Returns true only when the country has an entry whose set holds the field: ("BEL",
	   * Confidence.CITY) gives true, while ("FRA", Confidence.CITY) gives false because FRA lists
	   * only LOCALITY.
	   */
	  public static boolean isFieldNotSupported(String isoCode, Integer fieldName){
		  Set<Integer> set = countrySpecificFieldMultiMap.get(isoCode);
		  if(set!=null){
			  return set.contains(fieldName);
		  }
		  // Unlisted or null country codes land here, so every field counts as supported for them.
		  return false;
	  }
}
