package com.pb.geocoding.config.api;

import java.util.Map;
import java.util.Properties;

/**
 * The configuration a host hands to the geocoder.
 */
public interface GeocodingConfiguration {

    /**
     * @param key a configuration key, e.g. "config.location", "res.location" or "MAXIMUM_BATCH_SIZE"
     * @return the value (a String), or null when it is not set
     */
    Object getConfig(String key);

    /**
     * @return the geocoding settings of each country by ISO3 code (and "CORE_SETTINGS"), never null
     */
    Map<String, Properties> getCountryProperties();

    /**
     * @return the interactive geocoding settings of each country by ISO3 code, never null
     */
    Map<String, Properties> getCountryPropertiesInteractive();
}
