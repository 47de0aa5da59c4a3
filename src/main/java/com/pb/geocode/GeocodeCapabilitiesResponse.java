/*
 * Reads every property of another CapabilitiesResponse once, in the constructor, and serves the
 * stored values back through the interface getters. The values are fixed at construction, because
 * the setter methods do not touch the fields. The lists are kept as the source's getters returned
 * them, with no copy made here, so a change made to one of them through either object is seen by
 * both.
 */
package com.pb.geocode;

import com.mapinfo.geocode.Pair;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.CustomObject;
import com.mapinfo.geocode.api.Operation;

import java.util.List;

/**
 * The class represents response for 'get capabilities' request.
 */
public class GeocodeCapabilitiesResponse implements CapabilitiesResponse
{

    String serviceName;
    String serviceDesc;
    String coreVersion;

    /**
     * Filled from getGeocodingEngines and returned by the getter of that name.
     */
    List<String> engines;

    List<String> supportedCountries;
    List<CustomObject> customObjects;
    List<Operation> operations;
    /**
     * Pairs of strings kept as the source reports them; this class reads neither part.
     */
    List<Pair<String, String>> geocoderVersions;

    /**
     * Each value is read from the given response exactly once; a null argument throws
     * NullPointerException on the first read, before any field is set.
     */
    public GeocodeCapabilitiesResponse(CapabilitiesResponse capabilitiesResponse)
    {
        this.serviceName = capabilitiesResponse.getServiceName();
        this.serviceDesc = capabilitiesResponse.getServiceDesc();
        this.coreVersion = capabilitiesResponse.getCoreVersion();
        this.engines = capabilitiesResponse.getGeocodingEngines();
        this.operations = capabilitiesResponse.getSupportedOperations();
        this.supportedCountries = capabilitiesResponse.getSupportedCountries();
        this.customObjects = capabilitiesResponse.getCustomObjects();
        this.geocoderVersions = capabilitiesResponse.getGeocoderVersions();
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
    }

    public String getServiceDesc()
    {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc)
    {
    }

    public String getCoreVersion()
    {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion)
    {
    }

    public List<String> getGeocodingEngines()
    {
        return engines;
    }

    public void setGeocodingEngines(List<String> geocodingEngines)
    {
    }

    public List<Operation> getSupportedOperations()
    {
        return operations;
    }

    public void setSupportedOperations(List<Operation> supportedOperations)
    {
    }

    public List<String> getSupportedCountries()
    {
        return supportedCountries;
    }

    public void setSupportedCountries(List<String> supportedCountries)
    {
    }

    public List<CustomObject> getCustomObjects()
    {
        return customObjects;
    }

    public void setCustomObjects(List<CustomObject> customObjects)
    {
    }

    public List<Pair<String, String>> getGeocoderVersions()
    {
        return geocoderVersions;
    }

    public void setGeocoderVersions(List<Pair<String, String>> geocoderVersions)
    {
    }
}
