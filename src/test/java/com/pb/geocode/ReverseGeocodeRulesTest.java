/*
 * Checks reverse geocoding through the shared geocoder. It covers which country's data answers a
 * point and how points in another coordinate system and search distances in other units are
 * handled. It also covers how the batch call treats null entries and entries past the limit. Most
 * checks go through nearest, which asks for the first candidate at an x, y point.
 */
package com.pb.geocode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.service.Points;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** How reverse geocoding finds the country and engine of a point, and converts points and distances. */
class ReverseGeocodeRulesTest extends GeocoderTestBase {

    private static Candidate nearest(double x, double y, String country) throws Exception {
        Response response = geocoder.reverseGeocode(GeocodeUtils.getPointFromXY(x, y, null), country, null);
        // Fails with the coordinates in the message when nothing is found, instead of an index
        // error from get(0).
        assertTrue(response.getCandidates().size() > 0, "no candidate at " + x + " " + y);
        return response.getCandidates().get(0);
    }

    @Test
    void withoutCountryTheContainingCountryIsSearched() throws Exception {
        // Null, an empty string and the text "null" are all treated as no country, and each finds
        // the country that contains the point.
        assertEquals("75001", nearest(2.3377, 48.8607, null).getPostCode1());
        assertEquals("MCO", nearest(7.4281, 43.7395, "").getCountry());
        assertEquals("20500", nearest(-77.0366, 38.8976, "null").getPostCode1());
        assertEquals("KEN", nearest(36.8220, -1.2922, null).getCountry());
    }

    @Test
    void unconfiguredCountryFallsBackToWorldPlaces() throws Exception {
        // A country without its own data is still expected to return a candidate carrying that
        // country code.
        assertEquals("JPN", nearest(139.6918, 35.6896, "JPN").getCountry());
    }

    @Test
    void pointInAnotherCoordinateSystemFindsTheSamePlace() throws Exception {
        // The coordinates are in epsg:3857 and are expected to land on the same postcode as the
        // matching x, y point, at a distance of 13.3 within 0.5.
        Response twin = geocoder.reverseGeocode(260231.57, 6251258.07, "epsg:3857", "FRA", null);
        Candidate candidate = twin.getCandidates().get(0);
        assertEquals(nearest(2.3377, 48.8607, "FRA").getPostCode1(), candidate.getPostCode1());
        assertEquals(13.3, Double.parseDouble(candidate.getCustomFieldValue("REVERSE_GEOCODE_DISTANCE")), 0.5);
    }

    @Test
    void distanceIsSearchedAndReturnedInTheRequestedUnits() throws Exception {
        // The centroid and world fallbacks are turned off so that a point with no match within 100
        // feet really gives no candidates.
        Preferences feet = InternalGeocoderPreferencesFactory.fromMap(Map.of("reverseGeocodeSearchDistance", "100",
                "reverseGeocodeSearchDistanceUnits", "ft", "fallbackToGeographicCentroidOnNoStreetCloseMatch", "false",
                "fallbackToPostalCentroidOnNoStreetCloseMatch", "false", "customKeyValuePair", "FALLBACK_TO_WORLD=false"));
        Candidate candidate = geocoder.reverseGeocode(GeocodeUtils.getPointFromXY(2.3377, 48.8607, null), "FRA", feet)
                .getCandidates().get(0);
        assertEquals("FEET", candidate.getCustomFieldValue("REVERSE_GEOCODE_DISTANCE_UNIT"));
        // 13.3 metres divided by 0.3048 metres per foot is about 43.6 feet, checked within 2.
        assertEquals(13.3 / 0.3048, Double.parseDouble(candidate.getCustomFieldValue("REVERSE_GEOCODE_DISTANCE")), 2);
        assertTrue(geocoder.reverseGeocode(GeocodeUtils.getPointFromXY(2.3390, 48.8606, null), "FRA", feet)
                .getCandidates().isEmpty());
    }

    @Test
    void batchAnswersNullEntriesEmptyAndIsCut() throws Exception {
        // nCopies repeats one shared Points object and cannot be changed, so it is copied into an
        // ArrayList before set and add.
        List<Points> points = new ArrayList<>(Collections.nCopies(10,
                new Points(GeocodeUtils.getPointFromXY(151.2154, -33.8569, null), "AUS")));
        points.set(0, null);
        points.add(new Points(null, "AUS"));
        List<Response> responses = geocoder.reverseGeocodeMultiple(points, null);
        // There is one response per entry, 11 in all, even for null entries and for those past the
        // batch limit.
        assertEquals(11, responses.size());
        assertTrue(responses.get(0).getCandidates().isEmpty());
        assertEquals("2000", responses.get(1).getCandidates().get(0).getPostCode1());
        // The eleventh entry is past the limit in the sample configuration, so it carries an ERROR
        // custom value instead of being geocoded.
        assertEquals("Batch request exceeded maximum configured batch size",
                responses.get(10).getCustomValues().get("ERROR"));
        // A null point in a single call also gives an empty response.
        assertTrue(geocoder.reverseGeocode(null, "FRA", null).getCandidates().isEmpty());
    }
}
