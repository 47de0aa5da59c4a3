/*
 * Checks, against the shared geocoder, how key lookups are validated and where a key's country
 * sends it. A single lookup with a bad type, country or value throws GeocodingException with a
 * fixed message, while the batch call answers a bad key with an empty response in its place.
 */
package com.pb.geocode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Response;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The key checks and the engine a key goes to. */
class KeyLookupRulesTest extends GeocoderTestBase {

    @Test
    void gnafPidDefaultsToAustraliaAndUsaKeysGoToTheUsaEngine() throws Exception {
        // An empty country still finds a candidate with the expected postcode, so this key type
        // needs no country.
        assertEquals("2612", geocoder.keyLookup(KeyType.GNAF_PID, new Key("GAACT714845933", ""), null)
                .getCandidates().get(0).getPostCode1());
        // The full name "United States" is accepted as a country, and the key is answered with a
        // postcode from that engine.
        assertEquals("12180", geocoder.keyLookup(KeyType.GNAF_PID, new Key("USA1000003", "United States"), null)
                .getCandidates().get(0).getPostCode1());
        // A null key gives an empty candidate list rather than an exception.
        assertTrue(geocoder.keyLookup(KeyType.GNAF_PID, null, null).getCandidates().isEmpty());
    }

    @Test
    void invalidKeysAreRejected() {
        assertEquals("Invalid key type", assertThrows(GeocodingException.class,
                () -> geocoder.keyLookup(null, new Key("GAACT714845933", "AUS"), null)).getMessage());
        assertEquals("Invalid country input", assertThrows(GeocodingException.class,
                () -> geocoder.keyLookup(KeyType.GNAF_PID, new Key("GAACT714845933", "FRA"), null)).getMessage());
        assertEquals("Invalid key value", assertThrows(GeocodingException.class,
                () -> geocoder.keyLookup(KeyType.GNAF_PID, new Key("", "AUS"), null)).getMessage());
        // The key type is checked before the list is looked at, so even an empty list fails.
        assertEquals("Invalid key type", assertThrows(GeocodingException.class,
                () -> geocoder.keyLookupMultiple(null, List.of(), null)).getMessage());
    }

    @Test
    void batchReplacesAFailingKeyWithAnEmptyResponse() throws Exception {
        // The second key differs only in a country that fails a single lookup; the batch keeps
        // going, and the responses stay in input order.
        List<Response> responses = geocoder.keyLookupMultiple(KeyType.GNAF_PID,
                List.of(new Key("GAVIC411711441", "AUS"), new Key("GAVIC411711441", "FRA")), null);
        assertEquals("3000", responses.get(0).getCandidates().get(0).getPostCode1());
        assertTrue(responses.get(1).getCandidates().isEmpty());
    }
}
