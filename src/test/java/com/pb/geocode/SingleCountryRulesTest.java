/*
 * Starts one geocoder for the whole class from the sample configuration cut down to FRA and the
 * core settings, runs forward-geocoding checks against it, and closes it at the end. The
 * configuration is an anonymous GeocodingConfiguration that forwards to the sample for everything
 * except the non-interactive country properties.
 */
package com.pb.geocode;

import static com.pb.geocode.SampleHost.address;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.config.ConfigurationBuilder;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Forward geocoding with FRA as the only configured country and no world data. MapMarker's settings are held for
 * the whole process, so this class runs in a process of its own (the build forks one for each test class).
 */
class SingleCountryRulesTest {

    private static GeocodingAPI geocoder;

    @BeforeAll
    static void start() throws Exception {
        GeocodingConfiguration sample = new ConfigurationBuilder().build();
        // The TreeMap copy is what gets trimmed. Removing keys through keySet().retainAll also
        // removes their entries, which leaves only FRA and CORE_SETTINGS and leaves the sample's
        // own map unchanged.
        Map<String, Properties> settings = new TreeMap<>(sample.getCountryProperties());
        settings.keySet().retainAll(List.of("FRA", "CORE_SETTINGS"));
        geocoder = ServiceLoader.load(GeocoderFactory.class).iterator().next().getGeocoder(null,
                new GeocodingConfiguration() {
                    public Object getConfig(String key) {
                        return sample.getConfig(key);
                    }

                    public Map<String, Properties> getCountryProperties() {
                        return settings;
                    }

                    public Map<String, Properties> getCountryPropertiesInteractive() {
                        return sample.getCountryPropertiesInteractive();
                    }
                });
    }

    @AfterAll
    static void stop() throws Exception {
        geocoder.close();
    }

    @Test
    void theOnlyPrimaryCountryIsTheDefaultForAnAddressWithoutCountry() throws Exception {
        // No country is given, so the address must be sent to FRA as the one configured country;
        // the identifier of the first candidate is checked.
        assertEquals("FRA0000004", geocoder.geocode(GeocodeType.ADDRESS, address("mainAddressLine=10 Place de la Bourse",
                "areaName3=Bordeaux"), null).getCandidates().get(0).getIdentifier());
    }

    @Test
    void anUnmatchedAddressDoesNotFallBackToTheWorldWithoutWorldData() throws Exception {
        // An unmatched FRA address is expected to give no candidates, since no world data is
        // configured to fall back on.
        assertTrue(geocoder.geocode(GeocodeType.ADDRESS, address("mainAddressLine=99 Rue Inconnue",
                "areaName3=Marseille", "country=FRA"), null).getCandidates().isEmpty());
    }
}
