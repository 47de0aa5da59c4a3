package com.pb.geocode.adapter;

import com.mapinfo.geocode.adapter.OverrideDescriptor;
import com.mapinfo.geocode.adapter.StandardOperations;
import com.mapinfo.geocode.api.Dictionary;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Describes a geocoder provider and the feature set it supports.
 */
public interface GeocoderDescriptor  {
    
    /**
     * Returns all the supported countries available in this provider implementation.
     * @return List of countries supported.
     */
    Set<String> getSupportedCountries();
    
    /**
     * Returns all the supported dictionaries available in this provider.
     * @return List of supported Dictionaries
     */
    List<Dictionary> getSupportedDictionaries();
    
    /**
     * Returns all the supported operations in this provider.
     * @return List of {@link StandardOperations}.
     */
    Set<StandardOperations> getSupportedOperations();
    
    /**
     * Returns all the supported operations not covered by the standard operations supported.
     * @return List of custom operations.
     */
    Set<Method> getCustomMethods();
    
    /**
     * List of supported overridable CustomParameters.
     * @return List of Operation Override Descriptors supported.
     */
    Set<OverrideDescriptor> getCustomParameters();
    
    /**
     * Returns the version of the geocoder.
     */
    String getVersion();
    
}
