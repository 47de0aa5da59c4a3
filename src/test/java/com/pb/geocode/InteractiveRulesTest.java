/*
 * Tests of the interactive geocoder from SampleHost.interactive(). Suggestions are narrowed by
 * search type, category and candidate count. findNearest results must be limited to the distance
 * set in the preferences and ordered by distance. Null inputs must be rejected with fixed
 * messages. Each test builds fresh InteractivePreferences, except one that adds a search type to
 * its preferences and reuses them for three calls.
 */
package com.pb.geocode;

import static com.pb.geocode.SampleHost.address;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.interactive.InteractivePreferences;
import com.mapinfo.midev.geometry.IPoint;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Search type, category and count of suggestions, find-nearest order, and the interactive input checks. */
class InteractiveRulesTest {

    private static InteractiveGeocodingAPI interactive;

    @BeforeAll
    static void start() throws Exception {
        interactive = SampleHost.interactive();
    }

    private static List<String> ids(Response response) {
        return response.getCandidates().stream().map(Candidate::getIdentifier).collect(Collectors.toList());
    }

    @Test
    void searchTypeCategoryAndCountNarrowTheSuggestions() throws Exception {
        Preferences preferences = new InteractivePreferences();
        // With default preferences both FRA records on the street are suggested, in this order.
        // The next assertions rely on that order.
        assertEquals(List.of("FRA0000002", "FRA0000003"), ids(interactive.suggest(
                address("mainAddressLine=Rue de Rivoli", "country=FRA"), preferences)));
        // Setting this search type narrows the same input to the single point-of-interest record.
        preferences.addCustomPreference("SEARCH_TYPE", "POINT_OF_INTEREST_COMPLETION");
        assertEquals(List.of("FRA0000002"), ids(interactive.suggest(
                address("mainAddressLine=Rue de Rivoli", "country=FRA"), preferences)));
        // The category is passed as an address field, and the same point-of-interest preferences
        // are still in force.
        assertEquals(List.of("FRA0000001"), ids(interactive.suggest(
                address("CATEGORY=LANDMARK", "country=FRA"), preferences)));
        Preferences one = new InteractivePreferences();
        // A cap of 1 keeps only the first suggestion of the default order shown above.
        one.setMaxReturnedCandidates(1);
        assertEquals(List.of("FRA0000002"), ids(interactive.suggest(
                address("mainAddressLine=Rue de Rivoli", "country=FRA"), one)));
    }

    @Test
    void findNearestOrdersByDistanceWithinTheRadius() throws Exception {
        Preferences preferences = new InteractivePreferences();
        preferences.setDistance(3000);
        // With distance 3000 both records lie within range, nearest first. At 500 the same point
        // finds nothing.
        assertEquals(List.of("FRA0000001", "FRA0000002"), ids(interactive.findNearest(2.3100, 48.8590, preferences)));
        preferences.setDistance(500);
        assertEquals(List.of(), ids(interactive.findNearest(2.3100, 48.8590, preferences)));
    }

    @Test
    void missingInputIsRejected() {
        assertEquals("Invalid address object", assertThrows(GeocodingException.class,
                () -> interactive.suggest(null, null)).getMessage());
        // The cast to IPoint selects the point overload of findNearest, so that null reaches the
        // point check.
        assertEquals("Invalid point object", assertThrows(GeocodingException.class,
                () -> interactive.findNearest((IPoint) null, null)).getMessage());
    }
}
