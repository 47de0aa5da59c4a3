package com.pb.geocode.interactive;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.InteractiveMatchMode;
import com.mapinfo.geocode.api.MatchMode;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.interactive.InteractivePreferences;
import com.mapinfo.mapmarker.autosuggest.IDictionarySearchPriority;
import com.mapinfo.mapmarker.autosuggest.api.AutoSuggestAPI;
import com.mapinfo.mapmarker.autosuggest.api.AutoSuggestConstraints;
import com.mapinfo.mapmarker.autosuggest.api.AutoSuggestEngine;
import com.mapinfo.mapmarker.autosuggest.api.AutoSuggestFactorySettingsProvider;
import com.mapinfo.mapmarker.autosuggest.api.BoundingBox;
import com.mapinfo.mapmarker.autosuggest.api.IAutoSuggestConstraints;
import com.mapinfo.mapmarker.autosuggest.api.ISuggestedCandidates;
import com.mapinfo.mapmarker.autosuggest.exception.SuggestFailureException;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.factory.CoordSysFactory;
import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.geocode.adapter.MapMarkerAdapter;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an adapter to talk to the AutoSuggest API.
 *
 */
public class InteractiveGeocoderAdapter {
	/**
	 * Debug-level only; failures below are rethrown without their cause, so this log is the only
	 * place the original stack trace appears.
	 */
	private static final Logger logger = LoggerFactory.getLogger(InteractiveGeocoderAdapter.class);
			
	/**
	 * Each adapter creates its own engine in the constructor.
	 */
	AutoSuggestAPI autoSuggestAPI;
	/**
	 * Stays null until configure succeeds; while null, getPriority returns null and no dictionary
	 * priority is sent.
	 */
	AutoSuggestFactorySettingsProvider provider;
	
	public InteractiveGeocoderAdapter(){		
		autoSuggestAPI = new AutoSuggestEngine();
	}

	/**
	 * Uses the given address and preferences to find matching candidates.
	 *  
	 * @param inputAddress
	 * 			address to be suggested.
	 * @param preferences
	 * 			preferences for returned candidates. 
	 * @return the response holding the suggested candidates
	 * 
	 * @throws GeocodingException 
	 * * @see <code>IAutoSuggestConstraints</code>
	 */
	public Response suggest(Address inputAddress, Preferences preferences) throws GeocodingException {
		ISuggestedCandidates resultCandidates = null;
		try {
			// Only SuggestFailureException is wrapped; anything thrown while building the address
			// or constraints reaches the caller unchanged.
			resultCandidates=autoSuggestAPI.suggest(makeAddress(inputAddress),makeConstraints(preferences));			
		} 
		catch (SuggestFailureException e) { //wrapping up AutoSuggest exception
			logger.debug("An exception occurred while requesting address", e);
			// The cause is not attached, so callers see only INTERNAL_ERROR and the message.
			throw new GeocodingException("An exception occurred while requesting address", ExceptionCode.INTERNAL_ERROR);
		}
	    		
		// Preferences are passed on so each candidate is built with the same settings used for the
		// search.
		return new InteractiveResponse(resultCandidates, preferences);
	}
	
	/**
	 * Searches nearest points of interest based on the distance, search type and/or fuzzy search mode all specified through preferences.
	 * 
	 * @param preferences
	 * 			specifies the origin, the radius from the origin, search type and max number of candidates to return		
	 * @return
	 * 			the response holding the found candidates
	 * @throws GeocodingException 
	 * 
	 */	
	public Response findNearest( Preferences preferences) throws GeocodingException {
		ISuggestedCandidates resultCandidates = null;
		try {
			// There is no address here; the search origin comes from the point or bounding box in
			// preferences, via makeConstraints.
			resultCandidates=autoSuggestAPI.findNearestPOIs(makeConstraints(preferences));
		} 
		catch (SuggestFailureException e) { //wrapping up AutoSuggest exception
			logger.debug("An exception occurred while requesting address", e);
			throw new GeocodingException("An exception occurred while requesting address", ExceptionCode.INTERNAL_ERROR);
		}

		return new InteractiveResponse(resultCandidates, preferences);		
	}
	
	
	/**
	 * Uses the Autosuggest configuration options to initialize the API.
	 * 
	 * @param inputConfiguration
	 *            Configuration object.
	 * 
	 * @throws GeocodingException
	 */
	public void configure(GeocodingConfiguration inputConfiguration) throws GeocodingException 
	{
		try 
		{
		
			// A null map fails in the loop below and is reported as INVALID_CONFIGURATION like any
			// other error.
			Map<String, Properties> countryProperties = inputConfiguration.getCountryPropertiesInteractive();
						
			// Per-country settings are written into the instance returned by getInstance, not into
			// this adapter.
			provider = AutoSuggestFactorySettingsProvider.getInstance();
			
			for (Map.Entry<String, Properties> entry : countryProperties.entrySet())
			{
				// One call per country key; if one fails, countries already applied keep their
				// settings and the whole call reports INVALID_CONFIGURATION.
				provider.setDataSettingsForCountry(entry.getKey(), entry.getValue());
			}
			
		} catch (Exception ex){      
			
			// Catches every exception, runtime ones included, so all setup failures share one
			// code.
			logger.debug("Cannot initialize interactive geocoding", ex);
			
            throw new GeocodingException("Cannot initialize interactive geocoding",
            		ExceptionCode.INVALID_CONFIGURATION);		  
		}		
	}
	
	/*
	 *  Convert an API address into a MapMarker address
	 *  @param source the API address
	 *  
	 *  @return the MapMarker address
	 *  
	 */
	protected com.mapinfo.mapmarker.common.Address makeAddress(final Address source) {
	    
		// The category custom field goes into generic field 3; a missing or empty category leaves
		// whatever the conversion set there.
		com.mapinfo.mapmarker.common.Address address = MapMarkerAdapter.convertToMapMarkerAddress(source);
	    //- Custom fields
	    
        if (source.getCustomFields() != null) {
            String category = source.getCustomFields().get(InteractiveCandidate.CATEGORY);
            if (StringUtils.isNotEmpty(category))
                address.setGenericField3(category);
        }
  
        return address;
	}	
	
	/**
     * Converts the API preferences into AutoSuggest constraints
     * 
     * @param preferences API Preferences
     * @return AutoSuggest constraints
     */
	protected IAutoSuggestConstraints makeConstraints(Preferences preferences){
		// Defaults are substituted so nothing below needs a null check on preferences.
		if(preferences==null){
			preferences = new InteractivePreferences();
		}
		AutoSuggestConstraints constraints = new AutoSuggestConstraints();
		
		// Comes from the SEARCH_TYPE custom preference, not from a typed preference.
		constraints.setSearchType(searchType(preferences));    
		
		preferences.getClientCoordSysName();
        // makeOriginPoint converts bounding-box corners with the same coord sys name, so origin
        // and constraints use the same system.
        CoordSys localCoordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(preferences.getClientCoordSysName());
            
		constraints.setCoordSys(localCoordSys);
		constraints.setSearchDistance(preferences.getDistance());
		
		// Max returned candidate construction
        //
		int maxCandidate = 10;		
		// Zero means unset and gives 10; any other value, negative included, is passed through
		// unchanged.
		if(preferences.getMaxReturnedCandidates()!= 0) {
		    maxCandidate =preferences.getMaxReturnedCandidates();	  
		}
		constraints.setMaxCandidates(maxCandidate);
		
		// Fuzzy Match Mode
	
		constraints.setFuzzyMatchMode(convertMatchMode(preferences.getMatchMode()));
		
		// Distance units
	
		constraints.setUnits(convertDistanceUnits(preferences.getDistanceUnits()));
		
		// Bounding box
		
		constraints.setBoundingBox(convertBoundingBox(preferences.getBoundingBox()));
		
		// Search reference point
	
		constraints.setOrigin(makeOriginPoint(preferences));
		
		// Compressed area
	
		constraints.setCompressAreaResults(isCompressedArea(preferences));
		
		// Locale
		
		constraints.setLocale(preferences.getClientLocale());
		
		// Custom dictionary preference
		
		IDictionarySearchPriority dictionarySearchPriority = getPriority(preferences);
		// Null when the request has no custom preferences or configure has not run.
		constraints.setDictionarySearchPriority(dictionarySearchPriority);
		
		FieldsMatching fieldsMatching = preferences.getMustMatchFields();
		// Set only when must-match fields are supplied; otherwise the engine default applies.
		if(fieldsMatching!=null){
		    constraints.setMatchOnAddressNumber(fieldsMatching.isMatchOnAddressNumber());
		}
		
		// Every custom preference is also copied verbatim, including the keys already read above
		// for search type, compression and dictionary usage.
		Map<String,String> custom = preferences.getCustomPreferences();		
        if (custom != null){            
            //- Add custom preferences as constraints
            for (Map.Entry<String, String> entry : custom.entrySet())
                constraints.setCustomString(entry.getKey(), entry.getValue());
        }
	
		return constraints;
	}
		
	/*
     * convert from API bounding box values into AutoSuggest values 
     *	
     * @param bb
     *            the API bounding box
     * @return the AutoSuggest bounding box
     */  
	protected BoundingBox convertBoundingBox(com.mapinfo.geocode.api.BoundingBox bb){		
		// A corner whose list is null or has fewer than two values stays at 0,0. With only NE (10,
		// 20) the box is (0,0)-(10,20).
		double xmax =0 ,xmin = 0 ,ymax =0 ,ymin =0;
		if(bb!=null){
			if(bb.getSouthWestXY()!=null && bb.getSouthWestXY().size()>1){
				// Index 0 is x and index 1 is y; any further values are ignored.
				xmin = bb.getSouthWestXY().get(0).doubleValue();
				ymin = bb.getSouthWestXY().get(1).doubleValue();
			}
			if(bb.getNorthEastXY()!=null && bb.getNorthEastXY().size()>1){
			    xmax = bb.getNorthEastXY().get(0).doubleValue();
			    ymax = bb.getNorthEastXY().get(1).doubleValue();
			}		
		}
		else
		  return null;
		
		// A null input box returns null above, so no box constraint is set.
		return new BoundingBox(xmin,ymin, xmax, ymax);
	}	
	
	/*
     * Make the origin point from which a search radius is applied.  If a point
     * is defined take that, otherwise we try to use the bounding box.
     * @param preferences the request preferences
     * @return a valid Point in the client coord sys to be used as origin
     *               or null if one can't be found.
     */
	protected DirectPosition makeOriginPoint(Preferences preferences) {
	    DirectPosition point = null;
	    
	    // An explicit point takes precedence over the bounding box.
	    if(preferences.getPoint()!=null) 
		{	//proceed with explicit point
	    	point = preferences.getPoint().getDirectPosition();
	    } else
        {
            // Only a box with exactly one corner gives an origin, converted from the client coord
            // sys. A lone corner with fewer than two values gives null.
            com.mapinfo.geocode.api.BoundingBox bb = preferences.getBoundingBox();
            if (bb != null){
                if (bb.getNorthEastXY() != null && bb.getSouthWestXY() != null)
                    point = null; // can't use an area for the reference pt
                else if (bb.getNorthEastXY() != null && bb.getNorthEastXY().size() > 1)
                    //use northeast point
                    point = GeocodeUtils.getPointFromXY(bb.getNorthEastXY()
                                    .get(0).doubleValue(), bb.getNorthEastXY()
                                    .get(1).doubleValue(),
                                    preferences.getClientCoordSysName())
                                    .getDirectPosition();
                else if (bb.getSouthWestXY() != null && bb.getSouthWestXY().size() > 1)
                    //use southwest point
                    point = GeocodeUtils.getPointFromXY(bb.getSouthWestXY()
                                    .get(0).doubleValue(), bb.getSouthWestXY()
                                    .get(1).doubleValue(),
                                    preferences.getClientCoordSysName())
                                    .getDirectPosition();
            }
        }

	    return point;
	}	
	
	/*
     * converts an API FuzzyMatchMode into the AutoSuggest value
     * 
     * @param matchMode
     *            FuzzyMatchMode as set in the API preferences
     * @return FuzzyMatchMode as used by AutoSuggest
     */
	protected IAutoSuggestConstraints.FuzzyMatchMode convertMatchMode(MatchMode matchMode){		
		// defaults to NONE
		IAutoSuggestConstraints.FuzzyMatchMode fuzzyMatchMode = IAutoSuggestConstraints.FuzzyMatchMode.NONE;
		if(matchMode!=null)
		{
			// Matching is by enum name, so any MatchMode named RELAXED or CLOSE maps here; every
			// other name, and null, gives NONE.
			if( InteractiveMatchMode.RELAXED.name().equals(matchMode.name()))
			{
				fuzzyMatchMode = IAutoSuggestConstraints.FuzzyMatchMode.SOFT_MATCH;
			} 
			else if( InteractiveMatchMode.CLOSE.name().equals(matchMode.name()))
			{
				fuzzyMatchMode = IAutoSuggestConstraints.FuzzyMatchMode.HARD_MATCH;
			}
			else
			{
				fuzzyMatchMode = IAutoSuggestConstraints.FuzzyMatchMode.NONE;
			}
		}
		return fuzzyMatchMode;
	}
	
	/*
     * converts an API DistanceUnit into the AutoSuggest unit.
     * If no unit is specified, default to METERS.
     * 
     * @param du
     *            the client input API DistanceUnit
     * @return the AutoSuggest Distance unit
     */
    protected IAutoSuggestConstraints.DistanceUnits convertDistanceUnits(DistanceUnit du) {
        IAutoSuggestConstraints.DistanceUnits unit;

        // Both null and any constant not listed below give METERS.
        if (du == null) {
            return IAutoSuggestConstraints.DistanceUnits.METERS;
        }
        
        switch (du) {
        case FEET:
            unit = IAutoSuggestConstraints.DistanceUnits.FEET;
            break;
        case METERS:
            unit = IAutoSuggestConstraints.DistanceUnits.METERS;
            break;
        case KILOMETERS:
            unit = IAutoSuggestConstraints.DistanceUnits.KILOMETERS;
            break;
        case MILES:
            unit = IAutoSuggestConstraints.DistanceUnits.MILES;
            break;
        default:
            unit = IAutoSuggestConstraints.DistanceUnits.METERS;
        }
        return unit;

    }
    
    
    /* Determine the search type from search type specified in Preferences custom preferences
     * 
     * @param preferences the request preferences
     * @return an int representing the search type
     */
    protected int searchType(Preferences preferences){
        // Exact, case-sensitive match on the SEARCH_TYPE value. A missing, empty or unrecognised
        // value gives 124, the same as ADDRESS_COMPLETION.
        String searchType = null;
        if(preferences.getCustomPreferences()!=null)	{
            searchType = preferences.getCustomPreferences().get("SEARCH_TYPE");
            if(StringUtils.isNotEmpty(searchType)){            	
                if("ADDRESS_COMPLETION".equals(searchType))
                    return 124;
                if ("POINT_OF_INTEREST_NAME_COMPLETION".equals(searchType))
                    return 1;
                if ("POINT_OF_INTEREST_CATEGORY_COMPLETION".equals(searchType))
                    return 2;
                if ("POSTAL_COMPLETION".equals(searchType))
                    return 4;
                if ("CITY_COMPLETION".equals(searchType))
                    return 8;
                if ("STREET_NAME_COMPLETION".equals(searchType))
                    return 16;
                if ("GEOGRAPHIC_COMPLETION".equals(searchType))
                    return 32;
                if ("STATE_PROVINCE_COMPLETION".equals(searchType))
                    return 64;
                if ("POINT_OF_INTEREST_COMPLETION".equals(searchType))
                    return 3;
                if ("SEARCH_WORLD_PLACES".equals(searchType))
                    return 125;
                if ("ALL".equals(searchType))
                    return 65535;
            }
        }
        
        return 124;
    }
    
    
    
     /*
     * Returns AutoSuggest dictionary search priority based on custom preferences
     * @param prefs the request preferences
     * @return the dictionary search priority, or null if none applies
     */
    protected IDictionarySearchPriority getPriority(Preferences prefs) {
        Map<String, String> custom = prefs.getCustomPreferences();
        IDictionarySearchPriority prio = null;
        // Null unless the request has custom preferences and configure has set the provider.
        // Values are compared ignoring case, and any unrecognised value sets NONE.
        if (custom != null && provider != null) {
            prio = provider.getDictionarySearchPriority();
            String val = custom.get("KEY_CUSTOM_DICTIONARY_USAGE");
            if (val != null) {
                prio = provider.getDictionarySearchPriority();
                if ("PREFER_CUSTOM_DICTIONARIES".equalsIgnoreCase(val))
                    prio
                            .setDictionaryUsagePreference(IDictionarySearchPriority.DictionaryUsagePreference.PREFER_UD);
                else if ("PREFER_STANDARD_DICTIONARIES".equalsIgnoreCase(val))
                    prio
                            .setDictionaryUsagePreference(IDictionarySearchPriority.DictionaryUsagePreference.PREFER_STD);
                else if ("USE_CUSTOM_DICTIONARIES_ONLY".equalsIgnoreCase(val))
                    prio
                            .setDictionaryUsagePreference(IDictionarySearchPriority.DictionaryUsagePreference.UD_ONLY);
                else if ("USE_STANDARD_DICTIONARIES_ONLY"
                        .equalsIgnoreCase(val))
                    prio
                            .setDictionaryUsagePreference(IDictionarySearchPriority.DictionaryUsagePreference.STD_ONLY);
                else
                    prio
                            .setDictionaryUsagePreference(IDictionarySearchPriority.DictionaryUsagePreference.NONE);
            }
        }
        return prio;
    }
    
    
    /*
     * determine if the client has requested a compressed area search
     * 
     * @param prefs preferences set for the request
     * @return true if a client has set the custom  preferences for compressed area search
     */
    protected boolean isCompressedArea(Preferences prefs){
        // Boolean.valueOf is true only for "true", ignoring case; a missing key or any other text
        // gives false.
        String val = null;
        if(prefs!=null)
	        if(prefs.getCustomPreferences()!=null){
	            val = prefs.getCustomPreferences().get("COMPRESSED_AREA_RESULT");
	            try{
	                return Boolean.valueOf(val);
	            }catch(Exception ex){
	                return false;
	            } 
	        }        
        
        return false;
    }

}
