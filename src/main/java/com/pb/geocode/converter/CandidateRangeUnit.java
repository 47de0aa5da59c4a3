/*
 * Converts geocoder range units into the public API unit type from either of two sources. The
 * GeoStan constructor reads four numbered data fields into the place name, the unit type and the
 * high and low unit values, and turns any GeoStanException into a GeocodingException. The
 * mapmarker constructor copies the same four values and then calls convertCustom. That method
 * stores area names, postal codes and string-typed additional fields in the inherited custom-value
 * map, with later writes replacing earlier ones.
 */
package com.pb.geocode.converter;

import com.centrus.geostan.GeoStanException;
import com.centrus.geostan.Range;
import com.mapinfo.geocode.AdditionalFieldKeys;
import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;

import java.util.Iterator;
import java.util.Map;

public class CandidateRangeUnit extends com.mapinfo.geocode.api.CandidateRangeUnit
{
    /**
     * Leaves every field at its superclass default.
     */
    public CandidateRangeUnit()
    {
    }
    public CandidateRangeUnit(Range geoStanRange) throws GeocodingException
    {
        // The four reads share one try block, so a failure on any read stops the rest and the
        // constructor throws instead of returning a partly filled unit.
        try
        {
            setPlaceName(geoStanRange.getData(59));
            setUnitType(geoStanRange.getData(30));
            setHighUnitValue(geoStanRange.getData(36));
            setLowUnitValue(geoStanRange.getData(37));
        }
        catch (GeoStanException e)
        {
            throw new GeocodingException("null unit passed to constructor",
                    ExceptionCode.REQUIRED_PARAMETER_MISSING);
        }
    }
	public CandidateRangeUnit(com.mapinfo.mapmarker.CandidateRangeUnit internalUnit) throws GeocodingException
    {
        // Null input is rejected with REQUIRED_PARAMETER_MISSING before any field is set.
        if (internalUnit == null)
        {
            throw new GeocodingException("null unit passed to constructor", ExceptionCode.REQUIRED_PARAMETER_MISSING);
        }

        setPlaceName(internalUnit.getPlaceName());
        this.setUnitType(internalUnit.getUnitType());
        this.setHighUnitValue(internalUnit.getHighUnitNumber());
        this.setLowUnitValue(internalUnit.getLowUnitNumber());

        this.convertCustom(internalUnit);
    }

    private void convertCustom(com.mapinfo.mapmarker.CandidateRangeUnit internalUnit)
    {
    	addCustom(AdditionalFieldKeys.AREA_NAME_1, internalUnit.getAreaName1());
    	addCustom(AdditionalFieldKeys.AREA_NAME_2, internalUnit.getAreaName2());
    	addCustom(AdditionalFieldKeys.AREA_NAME_3, internalUnit.getAreaName3());
    	addCustom(AdditionalFieldKeys.AREA_NAME_4, internalUnit.getAreaName4());
    	addCustom(AdditionalFieldKeys.POST_CODE_1, internalUnit.getPostalCode1());
    	addCustom(AdditionalFieldKeys.POST_CODE_2, internalUnit.getPostalCode2());

        // add the custom entries
        Map addFlds = internalUnit.getAdditionalFields();
        // Keys or values that are not Strings are passed over. A string entry whose key equals a
        // fixed field's string form overwrites the value written above.
        if (addFlds != null && addFlds.size() > 0)
        {
            Iterator iterator = addFlds.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getKey() instanceof String && entry.getValue() instanceof String)
                {
                    addCustom((String) entry.getKey(), (String) entry.getValue());
                }
                // TODO review unsupported conversion if not a string?
            }
        }

    }

    private void addCustom(AdditionalFieldKeys key, String value)
    {
    	// intentional coercion here - we don't need to enforce use of AdditionalFieldKeys
    	// these only exist as a convenience for some callers
    	addCustom(key.toString (), value);
    }
    private void addCustom (String key, String value)
    {
    	if (key == null)
    		return;

    	// A null value deletes the key instead of storing null, so this method never puts null
    	// into the map.
    	if (value == null)
    	{
    		getCustomValues().remove(key);
    		return;
    	}
    	// intentional overwrite of existing entries here
    	getCustomValues().put(key, value);
    }

}
