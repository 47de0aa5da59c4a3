/*
 * Tests of forward geocoding on the shared sample geocoder from GeocoderTestBase. They cover how
 * the country is resolved, the fallback to the world (XWG) places, candidate metadata, per-country
 * overrides, input errors and batch limits. The two helpers keep each test short: preferences(...)
 * wraps custom key-value pairs together with a fixed list of returned custom fields, and
 * geocode(...) always uses GeocodeType.ADDRESS. Passing null preferences exercises the geocoder's
 * defaults.
 */
package com.pb.geocode;

import static com.pb.geocode.SampleHost.address;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The routing, fallback, metadata and batch rules of forward geocoding. */
class GeocodeRulesTest extends GeocoderTestBase {

    /**
     * The custom pairs are copied into a list and passed under "customKeyValuePair". The same
     * three returned custom fields and a cap of 5 candidates are always added. With no arguments
     * the pair list is empty, which still asks for MATCH_SCORE and the other fields.
     */
    private static Preferences preferences(String... customPairs) throws GeocodingException {
        List<String> pairs = new ArrayList<>(List.of(customPairs));
        return InternalGeocoderPreferencesFactory.fromMap(Map.of("customKeyValuePair", pairs,
                "returnedCustomFieldKey", List.of("MATCH_SCORE", "LOCATION_TYPE", "MATCH_TYPE"),
                "maxCandidatesToReturn", "5"));
    }

    private static Response geocode(Address address, Preferences preferences) throws GeocodingException {
        return geocoder.geocode(GeocodeType.ADDRESS, address, preferences);
    }

    @Test
    void countryIsResolvedFromNameCodeOrSubCountry() throws Exception {
        // The full name, the two-letter code and a lower-case ISO3 code must all reach the same
        // FRA record. The third argument names the variant that failed.
        for (String country : List.of("France", "FR", "fra")) {
            Candidate candidate = geocode(address("mainAddressLine=5 Avenue Anatole France", "country=" + country), null)
                    .getCandidates().get(0);
            assertEquals("FRA0000001", candidate.getIdentifier(), country);
        }
        // "Monaco" must resolve to the sub-country MCO. The candidate reports MCO itself and its
        // own postcode, not FRA.
        Candidate monaco = geocode(address("mainAddressLine=2 Avenue de Monte-Carlo", "country=Monaco"), null)
                .getCandidates().get(0);
        assertEquals("MCO", monaco.getCountry());
        assertEquals("98000", monaco.getPostCode1());
    }

    @Test
    void noCountrySearchesEveryConfiguredCountry() throws Exception {
        // There is no country field, so the Canberra address has to be found by searching every
        // configured country.
        Response response = geocode(address("mainAddressLine=1 Constitution Ave", "areaName3=Canberra"), null);
        assertEquals("GAACT714845933", response.getCandidates().get(0).getIdentifier());
    }

    @Test
    void unmatchedOrUnconfiguredCountryFallsBackToWorldPlaces() throws Exception {
        // In FRA the street is unknown, so the expected match is the XWG place for Versailles. JPN
        // is not configured, so Tokyo also comes from XWG.
        Candidate versailles = geocode(address("mainAddressLine=3 Rue Inconnue", "areaName3=Versailles", "country=FRA"),
                null).getCandidates().get(0);
        assertEquals("XWG0000005", versailles.getIdentifier());
        assertEquals("XWG0000001", geocode(address("areaName3=Tokyo", "country=JPN"), null)
                .getCandidates().get(0).getIdentifier());
        // The same Versailles input with FALLBACK_TO_WORLD=false must give no candidates. This
        // shows that the XWG answer above came from the fallback.
        assertTrue(geocode(address("mainAddressLine=3 Rue Inconnue", "areaName3=Versailles", "country=FRA"),
                preferences("FALLBACK_TO_WORLD=false")).getCandidates().isEmpty());
    }

    @Test
    void searchWorldPlacesSkipsTheCountryData() throws Exception {
        Address louvre = address("mainAddressLine=1 Rue de Rivoli", "areaName3=Paris", "country=FRA");
        assertEquals("FRA0000002", geocode(louvre, null).getCandidates().get(0).getIdentifier());
        // With SEARCH_WORLD_PLACES=true the FRA record found just above is skipped. The test
        // expects no world-place candidate for this input.
        assertTrue(geocode(louvre, preferences("SEARCH_WORLD_PLACES=true")).getCandidates().isEmpty());
    }

    @Test
    void candidatesCarryScoresTypesAndAddressLines() throws Exception {
        // VALIDATION_CONFIDENCE is requested through a custom pair. The test reads it, and
        // ADDRESS_LINE2, although neither is in the returned field list.
        Response response = geocode(address("mainAddressLine=1 Rue de Rivoli", "areaName3=Paris", "country=FRA"),
                preferences("VALIDATION_CONFIDENCE=true"));
        Candidate exact = response.getCandidates().get(0);
        // The second candidate is expected to be another house number on the same street. It is
        // matched at STREET level and must score below the exact ADDRESS match.
        Candidate otherNumber = response.getCandidates().get(1);
        assertEquals("ADDRESS_POINT", exact.getCustomFieldValue("LOCATION_TYPE"));
        assertEquals("ADDRESS", exact.getCustomFieldValue("MATCH_TYPE"));
        assertEquals("STREET", otherNumber.getCustomFieldValue("MATCH_TYPE"));
        assertTrue(Integer.parseInt(exact.getCustomFieldValue("MATCH_SCORE"))
                > Integer.parseInt(otherNumber.getCustomFieldValue("MATCH_SCORE")));
        assertTrue(Integer.parseInt(exact.getCustomFieldValue("VALIDATION_CONFIDENCE")) > 0);
        assertEquals("1 Rue de Rivoli", exact.getCustomFieldValue("ADDRESS_LINE2"));
        // RETURN_FORMATTED_ADDRESS=false must drop ADDRESS_LINE1 from the candidate.
        Candidate unformatted = geocode(address("mainAddressLine=1 Rue de Rivoli", "country=FRA"),
                preferences("RETURN_FORMATTED_ADDRESS=false")).getCandidates().get(0);
        assertNull(unformatted.getCustomFieldValue("ADDRESS_LINE1"));
    }

    @Test
    void usaAddressesGoToTheUsaEngineWithAScore() throws Exception {
        // preferences() with no pairs is used so that MATCH_SCORE is among the returned fields.
        // The USA record must score above 90.
        Response response = geocode(address("mainAddressLine=350 5th Ave", "areaName3=New York", "areaName1=NY",
                "country=USA"), preferences());
        Candidate candidate = response.getCandidates().get(0);
        assertEquals("USA1000001", candidate.getIdentifier());
        assertTrue(Integer.parseInt(candidate.getCustomFieldValue("MATCH_SCORE")) > 90);
    }

    @Test
    void postalAndGeographicTypesMatchCentroids() throws Exception {
        // A POSTAL request with only a postcode must return a centroid: the place name, and a
        // precision code beginning with "Z".
        Candidate postal = geocoder.geocode(GeocodeType.POSTAL, address("postCode1=33000", "country=FRA"), null)
                .getCandidates().get(0);
        assertEquals("Bordeaux", postal.getAreaName3());
        assertTrue(postal.getPrecisionCode().startsWith("Z"));
        // With country=XWG the candidate reports the real country of the world record (KEN), not
        // XWG.
        Candidate city = geocoder.geocode(GeocodeType.GEOGRAPHIC, address("areaName3=Nairobi", "country=XWG"), null)
                .getCandidates().get(0);
        assertEquals("KEN", city.getCountry());
    }

    @Test
    void countryOverridesApplyOnlyToThatCountry() throws Exception {
        // The "FRA." prefix caps FRA results at 1. An unrelated pair "x=y" leaves the cap at 5,
        // which gives the two candidates this input has.
        Preferences preferences = preferences("FRA.maxReturnedCandidates=1");
        assertEquals(1, geocode(address("mainAddressLine=1 Rue de Rivoli", "country=FRA"), preferences)
                .getCandidates().size());
        assertEquals(2, geocode(address("mainAddressLine=1 Rue de Rivoli", "country=FRA"), preferences("x=y"))
                .getCandidates().size());
    }

    @Test
    void inputMistakesAreReported() throws Exception {
        // A null address gives an empty response, not an exception. An unknown coordinate system,
        // by contrast, throws, and its code must appear in the message.
        assertTrue(geocode(null, null).getCandidates().isEmpty());
        Preferences badCoordSys = InternalGeocoderPreferencesFactory.fromMap(
                Map.of("returnedPointCoordinateSystem", "epsg:99999"));
        GeocodingException e = assertThrows(GeocodingException.class,
                () -> geocode(address("mainAddressLine=1 Rue de Rivoli", "country=FRA"), badCoordSys));
        assertTrue(e.getMessage().contains("epsg:99999"), e.getMessage());
    }

    @Test
    void batchReportsFailuresAndIsCutAtTheConfiguredSize() throws Exception {
        // Collections.nCopies repeats one Address instance eleven times. Only index 0 is replaced,
        // with a Guadeloupe address that is expected to fail.
        List<Address> addresses = new ArrayList<>(Collections.nCopies(11,
                address("mainAddressLine=2 Macquarie St", "country=AUS")));
        addresses.set(0, address("mainAddressLine=1 Rue Victor Hugo", "country=Guadeloupe"));
        List<Response> responses = geocoder.geocodeMultiple(GeocodeType.ADDRESS, addresses, null);
        assertEquals(11, responses.size());
        // The failing address does not abort the batch: its response carries an "ERROR" custom
        // value, and the other addresses are still answered.
        assertTrue(responses.get(0).getCustomValues().get("ERROR").startsWith("An exception was thrown: "));
        // Index 9, the tenth address, is still geocoded, but index 10 gets the batch-size error.
        // So the sample limit is expected to be ten, and addresses over it receive error responses
        // instead of being dropped.
        assertEquals("GANSW706597020", responses.get(9).getCandidates().get(0).getIdentifier());
        assertEquals("Batch request exceeded maximum configured batch size",
                responses.get(10).getCustomValues().get("ERROR"));
        // A null address list gives an empty result list.
        assertTrue(geocoder.geocodeMultiple(GeocodeType.ADDRESS, null, null).isEmpty());
    }
}
