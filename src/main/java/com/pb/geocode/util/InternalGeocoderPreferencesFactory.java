package com.pb.geocode.util;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.ReturnFields;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.StandardMatchMode;
import com.mapinfo.geocode.api.USAMatchMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates internal geocoding preferences specific to the geocoding application.
 *
 */
public class InternalGeocoderPreferencesFactory {
        
    /**
     * XML file containing default geocoding  preferences.
     */
    public static final String DEFAULT_PREFERENCES_FILE_NAME = "geocodePreferences.xml"; 
    
    /**
     * XML file containing default interactive geocoding preferences.
     */
    public static final String DEFAULT_INTERACTIVE_PREFERENCES_FILE_NAME = "interactivePreferences.xml";
    
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(InternalGeocoderPreferencesFactory.class); 
    
    
    /**
     * Dummy private constructor to disallow instance creation
     */
    private InternalGeocoderPreferencesFactory() {
        
    }
    
    /**
     * Loads the default geocoder preferences.
     * 
     * @param preferencesFile the file to load e.g. geocoderPreferences.xml
     * @return the default geocoder preferences
     */
    private static Preferences loadDefaultPreferences(File preferencesFile) {
      
        // Any GeocodingException from a missing, null or unparsable file is logged only at debug
        // level, so callers get null and must handle it.
        try {
            return InternalGeocoderPreferencesFactory.fromFile(preferencesFile);
        } catch (GeocodingException ge) {
         logger.debug(ge.getMessage(), ge);
        }
        return null;
    }
   
    
    /**
     * Returns the internal implementation in preferences format from an xml configuration file overriding the defaults.
     * 
     *  
     * @param preferencesXmlFile the xml configuration file, cannot be null.
     * @return the preferencesXmlFile in preferences format.
     * @throws GeocodingException
     */
    public static Preferences fromFile(File preferencesXmlFile) throws GeocodingException {    
    	// The base here is a fresh GeocoderPreferences, so only values present in the file differ
    	// from its defaults.
    	return fromFile(preferencesXmlFile,new GeocoderPreferences());
    }
    
    
    /**
     * Returns the internal implementation in preferences format from an xml configuration file overriding the defaults.
     * 
     *  
     * @param preferencesXmlFile the xml configuration file, cannot be null.
     * @param defaultPreferences the defaults to override, cannot be null.
     * @return the preferencesXmlFile in preferences format.
     * @throws GeocodingException
     */
    public static Preferences fromFile(File preferencesXmlFile, Preferences defaultPreferences) throws GeocodingException {
    	Preferences preferences = null;
    	
    	// The defaults are checked before the file, so a null base reports the base error even
    	// when the file is also invalid.
    	if(defaultPreferences == null){
    		throw new GeocodingException("Invalid base Preferences: " + defaultPreferences, ExceptionCode.INVALID_CONFIGURATION);
    	}  
    	
        if (preferencesXmlFile == null || !preferencesXmlFile.exists()) {
            throw new GeocodingException("Invalid preferences file path:" + preferencesXmlFile, ExceptionCode.INVALID_CONFIGURATION); 
        }
      
        try {
            // Parse errors surface as ConfigurationException and are rethrown below as
            // INVALID_CONFIGURATION, keeping the cause.
            XMLConfiguration config = new XMLConfiguration(preferencesXmlFile);
            // Values are written to a new GeocoderPreferences built from the defaults, not through
            // the defaultPreferences reference itself.
            preferences = readPreferences(config, new GeocoderPreferences(defaultPreferences));
        } catch (ConfigurationException ce) {
            throw new GeocodingException(ce.getMessage(), ExceptionCode.INVALID_CONFIGURATION, ce);
        }
        
        return preferences;
    }
    
    /**
     * Returns the overridePreferences as an internal preferences format to send to geocoding engine.
     * 
     * @param overridePreferences preferences to override the default preferences.
     * @return the overridePreferences  as an internal preferences format to send to geocoding engine.
     * @throws GeocodingException
     */
    public static Preferences fromMap(Map<String, Object> overridePreferences) throws GeocodingException {
    	return fromMap(overridePreferences,new GeocoderPreferences());
    }
    
    /**
     * Returns the overridePreferences as an internal preferences format to send to geocoding engine.
     * 
     * @param overridePreferences preferences to override the default preferences.
     * @param defaultPreferences the defaults to override, cannot be null.
     * @return the overridePreferences  as an internal preferences format to send to geocoding engine.
     * @throws GeocodingException
     */
    public static Preferences fromMap(Map<String, Object> overridePreferences, Preferences defaultPreferences) throws GeocodingException {
    	
        if (overridePreferences == null) {
            throw new GeocodingException("Invalid override Preferences: " + overridePreferences, ExceptionCode.INVALID_CONFIGURATION); 
        }
        
        if(defaultPreferences==null){
        	throw new GeocodingException("Invalid base Preferences: " + defaultPreferences, ExceptionCode.INVALID_CONFIGURATION);      	
        }
        
        // MapConfiguration makes the map keys act like the XML element names, so both sources
        // share the parsing in readPreferences.
        return readPreferences(new MapConfiguration( overridePreferences ), 
        		new GeocoderPreferences(defaultPreferences));
    }
    
    
    
    
           
    /**
     * Populates the preferences from the provided configuration.
     * Unparseable values are ignored.
     * @param config a configuration description for preferences
     * @param preferences the preferences to populate
     * @return the populated preferences.
     */
    private static Preferences readPreferences(Configuration config, Preferences preferences) {
    	// Each key left out, or given as an empty string, leaves the base value in place. Most
    	// unparsable values are dropped silently.
    	String value;
    	
    	// maxCandidatesToReturn
    	value = config.getString("maxCandidatesToReturn");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			// Integer.parseInt accepts "25" but throws on "25.0" or " 25". The exception is
    			// ignored, so the base value stays.
    			preferences.setMaxReturnedCandidates(Integer.parseInt(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}
    	
    	// maxCandidateRangesToReturn
    	value = config.getString("maxCandidateRangesToReturn");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setMaxReturnedRanges(Integer.parseInt(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}
    	
    	// maxCandidateRangeUnitsToReturn
    	value = config.getString("maxCandidateRangeUnitsToReturn");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setMaxReturnedRangeUnits(Integer.parseInt(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}
    	
    	// cornerOffset
    	value = config.getString("cornerOffset");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			// Double.valueOf takes forms like "12.5" or "1e2" (100.0). Text such as "ten" is
    			// ignored.
    			preferences.setCornerOffset(Double.valueOf(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}

    	// streetOffset
    	value = config.getString("streetOffset");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setStreetOffset(Double.valueOf(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}
    	
    	// reverseGeocodeSearchDistance
    	value = config.getString("reverseGeocodeSearchDistance");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setDistance(Double.valueOf(value));
    		} catch (NumberFormatException ex) {
    			// ignore
    		}
    	}
    	
    	// cornerOffsetUnits
    	value = config.getString("cornerOffsetUnits");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			// A unit name that DistanceUnit.fromValue rejects with IllegalArgumentException
    			// leaves the base unit unchanged.
    			preferences.setCornerOffsetUnits(DistanceUnit.fromValue(value));
    		} catch (IllegalArgumentException ex) {
    			// ignore
    		}
    	}
    	
    	// streetOffsetUnits
    	value = config.getString("streetOffsetUnits");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setStreetOffsetUnits(DistanceUnit.fromValue(value));
    		} catch (IllegalArgumentException ex) {
    			// ignore
    		}
    	}
    	
    	// reverseGeocodeSearchDistanceUnits
    	value = config.getString("reverseGeocodeSearchDistanceUnits");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setDistanceUnits(DistanceUnit.fromValue(value));
    		} catch (IllegalArgumentException ex) {
    			// ignore
    		}
    	}
    	
    	 // fallbackToGeographicCentroidOnNoStreetCloseMatch
    	value = config.getString("fallbackToGeographicCentroidOnNoStreetCloseMatch");
    	if (StringUtils.isNotEmpty(value)) {
    		// Boolean.parseBoolean gives true only for "true" in any case. "yes" or "1" set false,
    		// not the base value.
    		preferences.setFallbackToGeographic(Boolean.parseBoolean(value));
    	}
    	
    	// fallbackToPostalCentroidOnNoStreetCloseMatch
    	value = config.getString("fallbackToPostalCentroidOnNoStreetCloseMatch");
    	if (StringUtils.isNotEmpty(value)) {
    		preferences.setFallbackToPostal(Boolean.parseBoolean(value));
    	}
    	
    	// returnAllCandidateInfo
         value = config.getString("returnAllCandidateInfo");
         if (StringUtils.isNotEmpty(value)) {
        	 preferences.setReturnAllCandidateInfo(Boolean.parseBoolean(value));
         }
   	
    	// returnedPointCoordinateSystem
    	value = config.getString("returnedPointCoordinateSystem");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setClientCoordSysName(value);
				
    		} catch (IllegalArgumentException ex) {
				// Unlike the numeric settings, a rejected coordinate system name is logged at
				// error level. The base value is kept.
				logger.error(ex.getMessage(), ex);
			} 
    	}
    	
    	// clientLocale
    	value = config.getString("clientLocale");
    	if (StringUtils.isNotEmpty(value)) {
    		try {
    			preferences.setClientLocale(new Locale(value));
				
    		} catch (IllegalArgumentException ex) {
				logger.error(ex.getMessage(), ex);
			} 
    	}
    	
    	// matchMode
    	value = config.getString("matchMode");
    	if (StringUtils.isNotEmpty(value)) {
            // Matching is case-insensitive, so "relaxed" selects RELAXED. An unknown name leaves
            // the match mode unchanged.
            String check = value.toUpperCase();
            
            if (StandardMatchMode.STANDARD.name().equals(check)) {
                preferences.setMatchMode(StandardMatchMode.STANDARD);
    		} else if (StandardMatchMode.RELAXED.name().equals(check)) {
    			preferences.setMatchMode(StandardMatchMode.RELAXED);
    		} else if (StandardMatchMode.EXACT.name().equals(check)) {
    			preferences.setMatchMode(StandardMatchMode.EXACT);
    		} else if (StandardMatchMode.CUSTOM.name().equals(check)) {
    			preferences.setMatchMode(StandardMatchMode.CUSTOM);
    		} else if (USAMatchMode.CASS.name().equals(check)) {
    			preferences.setMatchMode(USAMatchMode.CASS);
    		} else if (USAMatchMode.INTERACTIVE.name().equals(check)) {
    			preferences.setMatchMode(USAMatchMode.INTERACTIVE);
    		}
    	
    	}
    	
    	// customKeyValuePair
    	String[] valueArray = config.getStringArray("customKeyValuePair");
    	if (valueArray != null) {
    		for (String pair : valueArray) {
    			// Entries are split at the first '=' only. "a=b=c" gives key "a" and value "b=c",
    			// and "a=" gives an empty value. Entries with no '=' or an empty key, such as
    			// "=x", are skipped.
    			int idx = pair.indexOf('=');
    			if (idx > 0) {
    				String key = pair.substring(0, idx);
    				String value1 = pair.substring(idx + 1);
    				preferences.addCustomPreference(key, value1);
    			}
    		}
    	}
         
    	
    	// Return field preferences are only read if returnAllCandidateInfo is false
    	if (!preferences.isReturnAllCandidateInfo()) {
    		// This block runs after returnAllCandidateInfo has been applied above, so that setting
    		// must stay earlier. The descriptor is created here because the calls below
    		// dereference it.
    		if (preferences.getReturnFieldsDescriptor() == null) {
    			preferences.setReturnFieldsDescriptor(new ReturnFields());
    		}
    	
    	// returnMatchDescriptor
    	value = config.getString("returnMatchDescriptor");
    	// These checks use null rather than isNotEmpty. An empty string therefore sets the flag to
    	// false instead of keeping the base value.
    	if (value != null) {
    		preferences.getReturnFieldsDescriptor().setReturnMatchDescriptor(Boolean.parseBoolean(value));
    	}
    	
    	// returnIndividualStreetAddressFields
    	value = config.getString("returnIndividualStreetAddressFields");
    	if (value != null) {
    		preferences.getReturnFieldsDescriptor().setReturnStreetAddressFields(Boolean.parseBoolean(value));
    	}
    	
    	// returnIndividualUnitInformation
    	value = config.getString("returnIndividualUnitInformation");
    	if (value != null) {
    		preferences.getReturnFieldsDescriptor().setReturnUnitInformation(Boolean.parseBoolean(value));
    	}
    	
    	// returnAllAvailableCustomFields
    	value = config.getString("returnAllAvailableCustomFields");
    	if (value != null) {
    		preferences.getReturnFieldsDescriptor().setReturnAllCustomFields(Boolean.parseBoolean(value));
    	}
    	
    	// returnedCustomFieldKey
   	   	if (!preferences.getReturnFieldsDescriptor().isReturnAllCustomFields()) {
   	   		// Custom field keys are read only when not all custom fields are returned. They are
   	   		// read after returnAllAvailableCustomFields has been applied.
   	   		valueArray = config.getStringArray("returnedCustomFieldKey");
			HashSet<String> customFieldKeys;
   			if (valueArray!=null) {
   				// Configured keys are added to the keys already in the base, so this source can
   				// add keys but never remove one. Duplicates collapse in the set.
   				customFieldKeys = new HashSet<String>(preferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn());
   				for (String key : valueArray) {
   					customFieldKeys.add(key);
   				}
   				
   				// If the merged set is empty, the descriptor is left as it was.
   				if (!customFieldKeys.isEmpty()) {
					preferences.getReturnFieldsDescriptor().setKeysOfCustomFieldsToReturn(customFieldKeys);
   				}
   			}
   			// implicit else - leave possible populated from base values.
   		}
    }
   	   	
   	// preferredDictionaryOrders
   	String[] preferredDictionaryOrder = config.getStringArray("preferredDictionaryOrders");
	if (preferredDictionaryOrder != null) {
		// The configured list replaces the base list as a whole, keeping the order in which the
		// entries appear.
		preferences.setPreferredDictionaryOrder(Arrays.asList(preferredDictionaryOrder));
	}    	

    	return preferences;
    }    
    
    /**
     * Gets a new Map of custom preferences for a country. This new Map may be a
     * subset of that available in the default preferences.
     *
     * @param countryID the ISO 3 Letter code of the country
     *
     * @return the a subset of default preferences applicable for the country;
     * or empty java.util.Map is none apply
     */
    public static Map<String, String> getAdjustedCustomPreferencesForCountry(final Preferences defaultPreferences, final String countryID) {
        Map<String, String> adjustedMap = new HashMap<String, String>();

        // Null inputs give an empty, mutable map rather than null.
        if (defaultPreferences == null) return adjustedMap; // empty

        Map<String, String> defaultCustomPreferences = defaultPreferences.getCustomPreferences();

        if (defaultCustomPreferences == null) return adjustedMap; // empty

        // The country-specific subset is computed by OverridablePreferences from the full default
        // preferences, not only from the custom map.
        OverridablePreferences overridablePreferences = new OverridablePreferences(defaultPreferences);
        // now retrieve the (possibly) new list of preferences applicable to the country
        return overridablePreferences.buildPreferenceOverridesForCountry(countryID).getCustomPreferences();
    }
}
