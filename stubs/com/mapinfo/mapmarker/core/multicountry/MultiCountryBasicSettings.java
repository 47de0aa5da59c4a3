/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.core.multicountry), which can't be had
 * here: the multi-country settings of CORE_SETTINGS (COUNTRY_FALLBACK_ENABLED, DEFAULT_COUNTRY,
 * REPLACE_NULL_COUNTRY_WITH_DEFAULT, USE_DEFAULT_FOR_UNAVAILABLE_COUNTRY, EXCLUDED_COUNTRIES), which custom
 * preferences of the same names override.
 */
package com.mapinfo.mapmarker.core.multicountry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class MultiCountryBasicSettings {

    private final Map<String, String> settings = new HashMap<>();

    /** @param coreSettings the CORE_SETTINGS, or null for the defaults */
    public MultiCountryBasicSettings(Properties coreSettings) {
        if (coreSettings != null) {
            coreSettings.stringPropertyNames().forEach(key -> settings.put(key, coreSettings.getProperty(key)));
        }
    }

    public void adjustForOverrides(Map<String, String> customPreferences) {
        settings.putAll(customPreferences);
    }

    public boolean isCountryFallbackEnabled() {
        return Boolean.parseBoolean(settings.get("COUNTRY_FALLBACK_ENABLED"));
    }

    public String getDefaultGeocoderCountryCode() {
        return settings.get("DEFAULT_COUNTRY");
    }

    public boolean isReplaceNullInputCountryWithDefault() {
        return Boolean.parseBoolean(settings.get("REPLACE_NULL_COUNTRY_WITH_DEFAULT"));
    }

    public boolean isUseDefaultForAnyUnavailableCountry() {
        return Boolean.parseBoolean(settings.get("USE_DEFAULT_FOR_UNAVAILABLE_COUNTRY"));
    }

    public Set<String> getExcludedCountriesSet() {
        return Arrays.stream(settings.getOrDefault("EXCLUDED_COUNTRIES", "").split(",")).map(String::trim)
                .filter(country -> !country.isEmpty()).map(String::toUpperCase).collect(Collectors.toSet());
    }
}
