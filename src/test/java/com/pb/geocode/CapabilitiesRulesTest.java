/*
 * Tests of what getCapabilities reports when it is filtered by country or operation, and of the
 * dictionaries reported for each country. The class builds its own geocoder instead of extending
 * GeocoderTestBase, because its preferences must carry a candidate cap of 4 and a FRA-scoped cap
 * of 2. These caps are checked as the defaults that appear in the "preferences" custom object. The
 * geocoder is created once before all tests and closed after them. Two tests build extra instances
 * (a second geocoder and a ConfigurationManager) and close them themselves.
 */
package com.pb.geocode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.SupportLevelDescriptor;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;
import com.pb.geocoding.config.ConfigurationBuilder;
import com.pb.geocoding.config.api.GeocodingConfiguration;
import com.pb.geocoding.config.manager.ConfigurationManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Capability filtering by country and operation, and the dictionaries reported per country. */
class CapabilitiesRulesTest {

    private static GeocodingAPI geocoder;

    @BeforeAll
    static void start() throws Exception {
        // The global cap of 4 and the pair "FRA.maxReturnedCandidates=2" give the test at 388 two
        // values to tell apart: 4 when no country is asked for, 2 for FRA.
        geocoder = SampleHost.geocoder(InternalGeocoderPreferencesFactory.fromMap(Map.of("maxCandidatesToReturn", "4",
                "customKeyValuePair", "FRA.maxReturnedCandidates=2")));
    }

    @AfterAll
    static void stop() throws Exception {
        geocoder.close();
    }

    @Test
    void operationFilterKeepsOnlyThatOperation() throws Exception {
        // Filtering by the operation "keyLookup" must leave exactly that one operation. A filtered
        // response is expected to have no service name, unlike the unfiltered one in JobsTest.
        CapabilitiesResponse capabilities = geocoder.getCapabilities("FRA", "keyLookup");
        assertEquals(1, capabilities.getSupportedOperations().size());
        assertEquals("keyLookup", capabilities.getSupportedOperations().get(0).getName());
        assertNull(capabilities.getServiceName());
        // An operation name that matches nothing still gives a non-null, empty list. This differs
        // from an unknown country at 371, where the lists are null.
        assertTrue(geocoder.getCapabilities("FRA", "teleport").getSupportedOperations().isEmpty());
    }

    @Test
    void supportLevelsFollowEachCountrysData() throws Exception {
        // "France" is accepted as input, but the level is looked up under the ISO3 code "FRA". So
        // the name must be resolved before the support levels are built.
        assertEquals(8, supportLevel(geocoder.getCapabilities("AUS"), "AUS"));
        assertEquals(5, supportLevel(geocoder.getCapabilities("France"), "FRA"));
    }

    /**
     * Returns the data level of the first descriptor, in operation order, whose country list holds
     * the code. The sentinel -1 makes the assertEquals calls above fail when no descriptor names
     * the country.
     */
    private static int supportLevel(CapabilitiesResponse capabilities, String country) {
        for (Operation operation : capabilities.getSupportedOperations()) {
            for (SupportLevelDescriptor level : operation.getLevelsOfSupport()) {
                if (level.getCountries().contains(country)) {
                    return level.getSupportedDataLevel();
                }
            }
        }
        return -1;
    }

    @Test
    void unknownCountryGivesTheEmptyResponse() throws Exception {
        CapabilitiesResponse capabilities = geocoder.getCapabilities("Atlantis");
        assertNull(capabilities.getSupportedOperations());
        assertNull(capabilities.getSupportedCountries());
    }

    @Test
    void unconfiguredCountryGetsTheWorldCapabilitiesOnTheFirstRequest() throws Exception {
        // Null preferences and a new instance make the DEU request the first one this geocoder
        // serves. DEU is not among the configured countries, so the expected answer comes from the
        // XWG world data alone.
        GeocodingAPI fresh = SampleHost.geocoder(null);
        try {
            CapabilitiesResponse capabilities = fresh.getCapabilities("DEU");
            assertEquals(List.of("MapMarker World"), capabilities.getGeocodingEngines());
            assertEquals(List.of("XWG"), capabilities.getSupportedCountries());
            assertTrue(capabilities.getSupportedOperations().size() > 0);
        } finally {
            fresh.close();
        }
    }

    @Test
    void customObjectsTakeTheirDefaultsFromThePreferences() throws Exception {
        String preferences = preferencesObject(geocoder.getCapabilities());
        assertTrue(preferences.contains("name=maxReturnedCandidates, type=int"), preferences);
        // "(?s)" lets "." cross line breaks in the toString output. "[^\\]]*" keeps the match
        // inside one bracketed parameter, so "default=4" must belong to maxReturnedCandidates and
        // not to a later parameter.
        assertTrue(preferences.matches("(?s).*name=maxReturnedCandidates,[^\\]]*default=4.*"), preferences);
        String france = preferencesObject(geocoder.getCapabilities("FRA"));
        assertTrue(france.matches("(?s).*name=maxReturnedCandidates,[^\\]]*default=2.*"), france);
    }

    private static String preferencesObject(CapabilitiesResponse capabilities) {
        return capabilities.getCustomObjects().stream()
                .filter(object -> "preferences".equals(object.getName())).findFirst().get().toString();
    }

    @Test
    void configurationManagerOfTheConfigurationAloneKnowsItsDictionaries() throws Exception {
        // The ConfigurationManager is built straight from the configuration, with no geocoder.
        // try-with-resources closes it. containsAll allows further dictionary keys.
        GeocodingConfiguration configuration = new ConfigurationBuilder().build();
        try (ConfigurationManager manager = new ConfigurationManager(GeocodeUtils.resolveConfiguration(configuration),
                configuration)) {
            assertTrue(manager.getDictionaryMap().keySet().containsAll(List.of("AUS", "FRA", "XWG")));
        }
    }

    @Test
    void subCountryDictionariesAreNarrowedToIt() throws Exception {
        // Dictionaries for the sub-country MCO are expected to be narrowed: two of them, with the
        // first reporting MCO as its only country.
        List<Dictionary> dictionaries = geocoder.getConfiguredDictionaries("MCO");
        assertEquals(2, dictionaries.size());
        assertTrue(dictionaries.get(0).getCountrySupportInformation().toString().contains("countries=[MCO]"));
        Dictionary postcodes = geocoder.getConfiguredDictionaries("FRA").stream()
                .filter(d -> d.getPath().endsWith("postcodes")).findFirst().get();
        assertEquals("DEC.2026", postcodes.getVintage());
        assertEquals("POSTCODES_FRA", postcodes.getSource());
        // With no country argument, every configured dictionary is listed: five in the sample
        // configuration.
        assertEquals(5, geocoder.getConfiguredDictionaries().size());
    }
}
