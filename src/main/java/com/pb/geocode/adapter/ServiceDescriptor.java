package com.pb.geocode.adapter;

import java.util.Set;

/**
 * Interface for the Service as defined by the Provider.
 */
public interface ServiceDescriptor {
    
    /**
     * Return all descriptors of geocode providers available from this service.
     * @return GeocoderDescriptor for each provider available from this service.
     */
    Set<GeocoderDescriptor> getGeocoderDescriptors();
    
    /**
     * Returns the version of the core.
     */
    String getCoreVersion();

}
