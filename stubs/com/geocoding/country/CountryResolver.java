/* Replacement for the country resolver library (com.geocoding.country), written from the project's callers. */
package com.geocoding.country;

import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Resolves a country given by ISO3 code, ISO2 code or English name to its ISO3 code, using the country
 * table of java.util.Locale. The world code XWG is kept as it is.
 */
public class CountryResolver {

    private static final String WORLD = "XWG";

    private static final String[] OTHER_FIELDS = {"addressLastLine", "areaName1", "areaName2", "areaName3",
            "areaName4", "mainAddressLine", "postCode1"};

    /** ISO3 code by upper-case ISO3 code and English name. */
    private final Map<String, String> byIso3OrName = new HashMap<>();

    /** ISO3 code by ISO2 code. */
    private final Map<String, String> byIso2 = new HashMap<>();

    /** English name by ISO3 code. */
    private final Map<String, String> names = new HashMap<>();

    public CountryResolver(GeocodingConfiguration configuration) {
        for (String iso2 : Locale.getISOCountries()) {
            Locale locale = new Locale("", iso2);
            String iso3 = locale.getISO3Country();
            String name = locale.getDisplayCountry(Locale.ENGLISH);
            byIso2.put(iso2, iso3);
            byIso3OrName.put(iso3, iso3);
            byIso3OrName.put(name.toUpperCase(Locale.ROOT), iso3);
            names.put(iso3, name);
        }
        byIso3OrName.put(WORLD, WORLD);
    }

    /**
     * Returns the ISO3 code of the country named by the "country" field or, failing that, by the first of the
     * other address fields whose value (or its part after the last comma) is a country name or ISO3 code.
     * A "country" value that is not a known country is returned trimmed; with no country at all, null.
     */
    public String getCountry(Map<String, String> addressFields) {
        String country = addressFields.get("country");
        String iso3 = country == null ? null : lookUp(country.trim(), true);
        for (int i = 0; iso3 == null && i < OTHER_FIELDS.length; i++) {
            String value = addressFields.get(OTHER_FIELDS[i]);
            if (value != null) {
                iso3 = lookUp(value.substring(value.lastIndexOf(',') + 1).trim(), false);
            }
        }
        if (iso3 == null && country != null && !country.trim().isEmpty()) {
            return country.trim();
        }
        return iso3;
    }

    private String lookUp(String value, boolean acceptIso2) {
        String key = value.toUpperCase(Locale.ROOT);
        String iso3 = byIso3OrName.get(key);
        if (iso3 == null && acceptIso2) {
            iso3 = byIso2.get(key);
        }
        return iso3;
    }

    /**
     * Returns true if the value is an (upper-case) ISO3 country code.
     */
    public boolean isISO3Country(String country) {
        return names.containsKey(country);
    }

    /**
     * Returns the names of the given country, or null if it is not a known country.
     */
    public CountryNames getCountryNames(String country) {
        String name = country == null ? null : names.get(lookUp(country.trim(), true));
        return name == null ? null : new CountryNames(name);
    }

    public void close() {
    }
}
