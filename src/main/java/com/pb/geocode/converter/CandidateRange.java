/*
 * Converts a mapmarker candidate range into the public geocode API range type. The constructor
 * copies the place name and house numbers, maps the integer side and odd/even codes onto enum
 * values, and may copy one range unit. It then calls convertCustom, which fills the inherited
 * custom-value map through the two addCustom overloads. Fixed area and postal fields are written
 * before the free-form additional fields, so a later entry with the same key replaces an earlier
 * one.
 */
package com.pb.geocode.converter;

import com.mapinfo.geocode.AdditionalFieldKeys;
import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.OddEvenIndicator;
import com.mapinfo.geocode.api.StreetSideIndicator;
import com.mapinfo.mapmarker.common.ParsedInputAddress;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CandidateRange extends com.mapinfo.geocode.api.CandidateRange
{
     /**
      * Package-private, so only code in this package can create an empty range, and no fields are
      * set.
      */
     CandidateRange()
     {
     }

	/**
	 * Throws GeocodingException with REQUIRED_PARAMETER_MISSING for a null range. parsedAddress
	 * may be null, which only skips the unit copy.
	 */
	public CandidateRange(com.mapinfo.mapmarker.CandidateRange internalRange, ParsedInputAddress parsedAddress) throws GeocodingException
    {
        if (internalRange == null)
        {
            throw new GeocodingException("null range passed to constructor",
                                         ExceptionCode.REQUIRED_PARAMETER_MISSING);
        }

        setPlaceName(internalRange.getPlaceName());
        this.setLowHouse(internalRange.getLowAddress());
        this.setHighHouse(internalRange.getHighAddress());

        int leftRight = internalRange.getLeftRightIndicator();
        // Codes 1 and 2 map to left and right. Every other value, such as 0 or 3, becomes UNKNOWN
        // rather than failing.
        switch (leftRight)
        {
            case 1:
                this.setSide(StreetSideIndicator.LEFT);
                break;
            case 2:
                this.setSide(StreetSideIndicator.RIGHT);
                break;
            default:
                this.setSide(StreetSideIndicator.UNKNOWN);
        }
        int oddEven = internalRange.getOddEvenIndicator();
        // Code 5 maps to IRREGULAR, while unlisted codes such as 3 or 4 fall through to UNKNOWN.
        switch (oddEven)
        {
            case 0:
                this.setOddEvenIndicator(OddEvenIndicator.BOTH);
                break;
            case 1:
                this.setOddEvenIndicator(OddEvenIndicator.ODD);
                break;
            case 2:
                this.setOddEvenIndicator(OddEvenIndicator.EVEN);
                break;
            case 5:
                this.setOddEvenIndicator(OddEvenIndicator.IRREGULAR);
                break;
            default:
                this.setOddEvenIndicator(OddEvenIndicator.UNKNOWN);
        }
        // A unit is copied only when the parsed input named a unit type or unit value, and then
        // only the unit at index 0.
        if ((null != parsedAddress)
                &&
                (!StringUtils.isEmpty (parsedAddress.getUnitType())
                        || !(StringUtils.isEmpty (parsedAddress.getUnitValue()))))
        {
            if ( null != internalRange.getRangeUnitAt (0))
                getUnits().add (new CandidateRangeUnit (internalRange.getRangeUnitAt (0)));
        }
        convertCustom(internalRange);
    }

    private void convertCustom(com.mapinfo.mapmarker.CandidateRange internalRange)
    {
    	addCustom(AdditionalFieldKeys.AREA_NAME_1, internalRange.getAreaName1());
    	addCustom(AdditionalFieldKeys.AREA_NAME_2, internalRange.getAreaName2());
    	addCustom(AdditionalFieldKeys.AREA_NAME_3, internalRange.getAreaName3());
    	addCustom(AdditionalFieldKeys.AREA_NAME_4, internalRange.getAreaName4());
    	addCustom(AdditionalFieldKeys.POST_CODE_1, internalRange.getPostalCode1());
    	addCustom(AdditionalFieldKeys.POST_CODE_2, internalRange.getPostalCode2());

        // add the custom entries
        Map addFlds = internalRange.getAdditionalFields();
        // Entries whose key or value is not a String are skipped without error.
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

    /**
     * Keys are stored by their string form, so fixed and free-form keys share one namespace.
     */
    private void addCustom(AdditionalFieldKeys key, String value)
    {
    	// intentional coercion here - we don't need to enforce use of AdditionalFieldKeys
    	// these only exist as a convenience for some callers
    	addCustom(key.toString (), value);
    }
    private void addCustom (String key, String value)
    {
    	// A null key is ignored. A null value removes the key, so a null area name clears whatever
    	// was stored under that key before it.
    	if (key == null)
    		return;

    	if (value == null)
    	{
    		getCustomValues().remove(key);
    		return;
    	}
    	// intentional overwrite of existing entries here
    	getCustomValues().put(key, value);
    }

}
