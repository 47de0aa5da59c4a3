/*
 * Exercises the preference factory and the per-country overrides without a geocoder. Inputs are
 * maps of preference names to a string or a list of strings, read through
 * InternalGeocoderPreferencesFactory. The result is then compared with a default
 * GeocoderPreferences or passed to OverridablePreferences, which answers per country.
 * Country-specific settings are given as custom pairs of the form COUNTRY.name=value.
 */
package com.pb.geocode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;
import com.pb.geocode.util.OverridablePreferences;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Reading preferences, their error paths, and the per-country override keys. */
class PreferencesRulesTest {

    @Test
    void missingInputsAreRejected() {
        // Only the start of each message is checked.
        assertTrue(assertThrows(GeocodingException.class,
                () -> InternalGeocoderPreferencesFactory.fromFile(new File("no-such-file.xml"))).getMessage()
                .startsWith("Invalid preferences file path"));
        assertTrue(assertThrows(GeocodingException.class,
                () -> InternalGeocoderPreferencesFactory.fromMap(null)).getMessage()
                .startsWith("Invalid override Preferences"));
        // pom.xml must exist in the working directory so that the file check passes and the null
        // base preferences are what get rejected.
        assertTrue(assertThrows(GeocodingException.class,
                () -> InternalGeocoderPreferencesFactory.fromFile(new File("pom.xml"), null)).getMessage()
                .startsWith("Invalid base Preferences"));
    }

    @Test
    void valuesThatDoNotParseAreIgnored() throws Exception {
        // Each bad value is dropped on its own. "many" and "furlong" leave the defaults in place,
        // and the lower-case "relaxed" still maps to RELAXED. Of the custom pairs, "=2" (empty
        // name) and "B" (no '=') are skipped, which leaves only A=1.
        Preferences preferences = InternalGeocoderPreferencesFactory.fromMap(Map.of("maxCandidatesToReturn", "many",
                "reverseGeocodeSearchDistanceUnits", "furlong", "matchMode", "relaxed",
                "customKeyValuePair", List.of("A=1", "=2", "B")));
        Preferences defaults = new GeocoderPreferences();
        assertEquals(defaults.getMaxReturnedCandidates(), preferences.getMaxReturnedCandidates());
        assertEquals(defaults.getDistanceUnits(), preferences.getDistanceUnits());
        assertEquals("RELAXED", preferences.getMatchMode().name());
        assertEquals(Map.of("A", "1"), preferences.getCustomPreferences());
    }

    @Test
    void dictionaryOrderIsReadWhenAllCandidateInfoIsReturned() throws Exception {
        // With returnAllCandidateInfo on, the order list comes back exactly as given, including an
        // entry that is not a country code.
        Preferences preferences = InternalGeocoderPreferencesFactory.fromMap(Map.of("returnAllCandidateInfo", "true",
                "preferredDictionaryOrders", List.of("FRA", "1")));
        assertEquals(List.of("FRA", "1"), preferences.getPreferredDictionaryOrder());
    }

    @Test
    void countryOverridesReplaceTheSettingForThatCountryOnly() throws Exception {
        Preferences preferences = InternalGeocoderPreferencesFactory.fromMap(Map.of("customKeyValuePair",
                List.of("FRA.distanceUnits=MILES", "FRA.SEARCH_TYPE=CITY", "AUS.SEARCH_TYPE=POSTAL",
                        "FRA.returnMatchDescriptor=true", "FRA.matchOnPostCode1=true")));
        // For FRA the prefix is stripped, so FRA.SEARCH_TYPE=CITY shows up as SEARCH_TYPE, and
        // keys for other countries are left out.
        Map<String, String> fra = InternalGeocoderPreferencesFactory.getAdjustedCustomPreferencesForCountry(preferences, "FRA");
        assertEquals("CITY", fra.get("SEARCH_TYPE"));
        assertTrue(fra.keySet().stream().noneMatch(key -> key.startsWith("AUS.")));
        OverridablePreferences overridable = new OverridablePreferences(preferences);
        // A country-prefixed standard preference changes the preferences built for that country,
        // here the distance units.
        assertEquals(DistanceUnit.MILES, overridable.buildPreferenceOverridesForCountry("FRA").getDistanceUnits());
        assertTrue(overridable.getReturnFieldsDescriptor("FRA").isReturnMatchDescriptor());
        // The flags set only for FRA leave AUS at false, for both the return-field and the
        // must-match settings.
        assertFalse(overridable.getReturnFieldsDescriptor("AUS").isReturnMatchDescriptor());
        assertTrue(overridable.getMustMatchFields("FRA").isMatchOnPostCode1());
        assertFalse(overridable.getMustMatchFields("AUS").isMatchOnPostCode1());
        // Null preferences give an empty map rather than an exception.
        assertTrue(InternalGeocoderPreferencesFactory.getAdjustedCustomPreferencesForCountry(null, "FRA").isEmpty());
    }
}
