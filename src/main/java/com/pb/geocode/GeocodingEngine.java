/*
 * Holds the description of one geocoding engine: name, version, vintage, primary country,
 * supported countries and an ordered list of dictionary names. Both lists start empty and are
 * replaced whole by their setters, which keep the caller's list. toString builds a report in which
 * the four scalar fields are passed with tab-prefixed labels to GeocodeUtils.appendNonNullValues,
 * then each country and each dictionary name goes on its own line under a heading.
 */
package com.pb.geocode;

import com.mapinfo.geocode.api.GeocodeEngine;
import com.pb.geocode.util.GeocodeUtils;

import java.util.ArrayList;
import java.util.List;

public class GeocodingEngine implements GeocodeEngine
{
    private String name;
    private String version;
    private String vintage;
    private String primaryCountry;
    /**
     * Dictionary names keep the order given; set to an empty list in the constructor.
     */
    private List<String> dictionaryOrdering;
    /**
     * Starts empty so toString can list countries before any setter runs.
     */
    private List<String> supportedCountries = new ArrayList<String>();

    public GeocodingEngine()
    {
        this.dictionaryOrdering = new ArrayList<String>();

    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getPrimaryCountry()
    {
        return primaryCountry;
    }

    public void setPrimaryCountry(String primaryCountry)
    {
        this.primaryCountry = primaryCountry;
    }

    public List<String> getSupportedCountries()
    {
        return supportedCountries;
    }

    public void setSupportedCountries(List<String> supportedCountries)
    {
        this.supportedCountries = supportedCountries;
    }

    public List<String> getDictionaryOrdering()
    {
        return dictionaryOrdering;
    }

    public void setDictionaryOrdering(List<String> dictionaryOrdering)
    {
        this.dictionaryOrdering = dictionaryOrdering;
    }

    public String getVintage()
    {
        return vintage;
    }

    public void setVintage(String vintage)
    {
        this.vintage = vintage;
    }

    @Override
    public String toString()
    {
        // 512 is only the starting capacity; the builder grows past it when needed.
        StringBuilder stringBuilder = new StringBuilder(512);

        // Label and value are passed separately, and GeocodeUtils.appendNonNullValues decides what
        // is written for each.
        GeocodeUtils.appendNonNullValues(stringBuilder, "\tName: ",getName());
        GeocodeUtils.appendNonNullValues(stringBuilder, "\tVersion: ",getVersion());
        GeocodeUtils.appendNonNullValues(stringBuilder, "\tPrimaryCountry: ",getPrimaryCountry());
        GeocodeUtils.appendNonNullValues(stringBuilder, "\tVintage: ",getVintage());

        // Unlike the labels above, these headings carry no leading tab.
        stringBuilder.append("Supported countries: ");
        GeocodeUtils.appendNewline(stringBuilder);
        for(String country : supportedCountries)
        {
            stringBuilder.append(country);
            GeocodeUtils.appendNewline(stringBuilder);
        }

        stringBuilder.append("Supported dictionary names: ");
        GeocodeUtils.appendNewline(stringBuilder);
        // Prints dictionary names in list order; a null list set through setDictionaryOrdering
        // makes this loop throw NullPointerException.
        for(String dict : dictionaryOrdering)
        {
           stringBuilder.append(dict);
           GeocodeUtils.appendNewline(stringBuilder);
        }
        return stringBuilder.toString();
    }
}
