/*
 * Tests of each job the plug-in offers, on the shared sample geocoder. The jobs are geocode, batch
 * geocode, reverse geocode (single and batch), key lookup, capabilities, dictionaries, closing an
 * instance, suggest, find nearest, loading preferences from a file and a map, and the seed logger.
 * Most checks pass through first(), which fails with a clear message when a response has no
 * candidate. Interactive tests get a new interactive geocoder from SampleHost on each call.
 */
package com.pb.geocode;

import static com.pb.geocode.SampleHost.address;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.interactive.InteractivePreferences;
import com.mapinfo.geocode.service.Points;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;
import com.pb.geocoding.logger.context.LoggerContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** One test for each job the plug-in offers, through the factories and the sample configuration. */
class JobsTest extends GeocoderTestBase {

    /**
     * The size is asserted before get(0), so an empty response fails with "no candidate" instead
     * of an index error.
     */
    private static Candidate first(Response response) {
        assertTrue(response.getCandidates().size() > 0, "no candidate");
        return response.getCandidates().get(0);
    }

    @Test
    void geocodeFindsTheRecordTheAddressNames() throws Exception {
        // "returnedCustomFieldKey" is given a single string here, where GeocodeRulesTest passes a
        // list.
        Preferences preferences = InternalGeocoderPreferencesFactory.fromMap(Map.of("returnedCustomFieldKey", "MATCH_SCORE"));
        Candidate candidate = first(geocoder.geocode(GeocodeType.ADDRESS,
                address("mainAddressLine=10 Rue de Rivoli", "areaName3=Paris", "country=FRA"), preferences));
        assertEquals("75004", candidate.getPostCode1());
        assertEquals("FRA", candidate.getCountry());
        assertNotNull(candidate.getCustomFieldValue("MATCH_SCORE"));
        // ADDRESS_LINE1 is read even though only MATCH_SCORE was requested, and it must hold the
        // street line.
        assertTrue(candidate.getCustomFieldValue("ADDRESS_LINE1").contains("10 Rue de Rivoli"));
    }

    @Test
    void geocodeMultipleAnswersEachAddress() throws Exception {
        // Null preferences: each address carries its own country, and responses come back in input
        // order.
        List<Response> responses = geocoder.geocodeMultiple(GeocodeType.ADDRESS, List.of(
                address("mainAddressLine=1 Constitution Ave", "areaName3=Canberra", "country=AUS"),
                address("mainAddressLine=350 5th Ave", "areaName3=New York", "country=USA")), null);
        assertEquals(2, responses.size());
        assertEquals("2612", first(responses.get(0)).getPostCode1());
        assertEquals("10118", first(responses.get(1)).getPostCode1());
    }

    @Test
    void reverseGeocodeFindsTheNearestRecord() throws Exception {
        // The point is x then y (longitude, latitude), with a null third argument. The country
        // code limits the search to FRA.
        Candidate candidate = first(geocoder.reverseGeocode(
                GeocodeUtils.getPointFromXY(2.3377, 48.8607, null), "FRA", null));
        assertEquals("75001", candidate.getPostCode1());
    }

    @Test
    void reverseGeocodeMultipleAnswersEachPoint() throws Exception {
        List<Points> points = new ArrayList<>();
        // Each Points entry pairs a point with the country to search, so one batch can span
        // countries.
        points.add(new Points(GeocodeUtils.getPointFromXY(151.2154, -33.8569, null), "AUS"));
        points.add(new Points(GeocodeUtils.getPointFromXY(-77.0366, 38.8976, null), "USA"));
        List<Response> responses = geocoder.reverseGeocodeMultiple(points, null);
        assertEquals("2000", first(responses.get(0)).getPostCode1());
        assertEquals("20500", first(responses.get(1)).getPostCode1());
    }

    @Test
    void keyLookupFindsTheGnafPid() throws Exception {
        // A Key holds the identifier and its country, and is looked up under the GNAF_PID key
        // type.
        Candidate candidate = first(geocoder.keyLookup(KeyType.GNAF_PID, new Key("GAVIC411711441", "AUS"), null));
        assertEquals("3000", candidate.getPostCode1());
    }

    @Test
    void capabilitiesListTheConfiguredOperations() throws Exception {
        CapabilitiesResponse capabilities = geocoder.getCapabilities();
        // The unfiltered response carries a service name, unlike the operation-filtered one in
        // CapabilitiesRulesTest.
        assertEquals("Geocoding Server", capabilities.getServiceName());
        List<String> names = new ArrayList<>();
        for (Operation operation : capabilities.getSupportedOperations()) {
            names.add(operation.getName());
        }
        assertTrue(names.containsAll(List.of("geocode", "reverseGeocode", "keyLookup")), names.toString());
        assertTrue(capabilities.getSupportedCountries().contains("FRA"));
    }

    @Test
    void dictionariesDescribeEachConfiguredDictionary() throws Exception {
        List<String> descriptions = new ArrayList<>();
        for (Dictionary dictionary : geocoder.getConfiguredDictionaries("FRA")) {
            descriptions.add(dictionary.getDescription());
        }
        assertTrue(descriptions.contains("Sample FRA street addresses"), descriptions.toString());
        // Of the FRA dictionaries, the one whose description starts with "Sample FRA" must report
        // this vintage.
        assertEquals("2026.10", geocoder.getConfiguredDictionaries("FRA").stream()
                .filter(d -> d.getDescription().startsWith("Sample FRA")).findFirst().get().getVintage());
    }

    @Test
    void closeReleasesTheGeocoders() throws Exception {
        // A GeocoderImpl built directly with its no-argument constructor must already answer a key
        // lookup before it is closed.
        GeocodingAPI other = new GeocoderImpl();
        assertEquals("12180", first(other.keyLookup(KeyType.GNAF_PID, new Key("USA1000003", "USA"), null)).getPostCode1());
        other.close();
    }

    @Test
    void suggestCompletesPartialText() throws Exception {
        // The street name is completed from the partial text "Ri". The country is given by name.
        Response response = SampleHost.interactive().suggest(
                address("mainAddressLine=1 Rue de Ri", "country=France"), null);
        assertEquals("Rue de Rivoli", first(response).getStreetName());
    }

    @Test
    void findNearestListsPlacesNearestFirst() throws Exception {
        Preferences preferences = new InteractivePreferences();
        preferences.setDistance(5000);
        Response response = SampleHost.interactive().findNearest(2.2950, 48.8580, preferences);
        assertEquals("FRA0000001", first(response).getIdentifier());
    }

    @Test
    void preferencesAreReadFromFileAndMap() throws Exception {
        // The path is relative to the working directory. The file sets the candidate cap to 3.
        Preferences fromFile = InternalGeocoderPreferencesFactory.fromFile(new File("example/config/geocodePreferences.xml"));
        assertEquals(3, fromFile.getMaxReturnedCandidates());
        // The map is applied over the file's preferences: the cap becomes 7, while the distance of
        // 500.0, which the map does not set, is kept.
        Preferences fromMap = InternalGeocoderPreferencesFactory.fromMap(Map.of("maxCandidatesToReturn", "7"), fromFile);
        assertEquals(7, fromMap.getMaxReturnedCandidates());
        assertEquals(500.0, fromMap.getDistance());
    }

    @Test
    void seedLoggerComesFromTheDefaultProvider() {
        // A seed logger must be available from the default provider without any setup.
        assertNotNull(LoggerContext.getSeedLoggerOrNull());
    }
}
