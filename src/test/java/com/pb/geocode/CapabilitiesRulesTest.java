package com.pb.geocode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.SupportLevelDescriptor;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;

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
        geocoder = SampleHost.geocoder(InternalGeocoderPreferencesFactory.fromMap(Map.of("maxCandidatesToReturn", "4")));
    }

    @AfterAll
    static void stop() throws Exception {
        geocoder.close();
    }

    @Test
    void operationFilterKeepsOnlyThatOperation() throws Exception {
        CapabilitiesResponse capabilities = geocoder.getCapabilities("FRA", "keyLookup");
        assertEquals(1, capabilities.getSupportedOperations().size());
        assertEquals("keyLookup", capabilities.getSupportedOperations().get(0).getName());
        assertNull(capabilities.getServiceName());
        assertTrue(geocoder.getCapabilities("FRA", "teleport").getSupportedOperations().isEmpty());
    }

    @Test
    void supportLevelsFollowEachCountrysData() throws Exception {
        assertEquals(8, supportLevel(geocoder.getCapabilities("AUS"), "AUS"));
        assertEquals(5, supportLevel(geocoder.getCapabilities("France"), "FRA"));
    }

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
        String preferences = geocoder.getCapabilities().getCustomObjects().stream()
                .filter(object -> "preferences".equals(object.getName())).findFirst().get().toString();
        assertTrue(preferences.contains("name=maxReturnedCandidates, type=int"), preferences);
        assertTrue(preferences.matches("(?s).*name=maxReturnedCandidates,[^\\]]*default=4.*"), preferences);
    }

    @Test
    void subCountryDictionariesAreNarrowedToIt() throws Exception {
        List<Dictionary> dictionaries = geocoder.getConfiguredDictionaries("MCO");
        assertEquals(2, dictionaries.size());
        assertTrue(dictionaries.get(0).getCountrySupportInformation().toString().contains("countries=[MCO]"));
        Dictionary postcodes = geocoder.getConfiguredDictionaries("FRA").stream()
                .filter(d -> d.getPath().endsWith("postcodes")).findFirst().get();
        assertEquals("DEC.2026", postcodes.getVintage());
        assertEquals("POSTCODES_FRA", postcodes.getSource());
        assertEquals(5, geocoder.getConfiguredDictionaries().size());
    }
}
