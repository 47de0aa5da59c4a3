package com.pb.geocode;

import com.mapinfo.geocode.api.GeocodingAPI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** A geocoder on the sample configuration, started once for each test class and closed after it. */
abstract class GeocoderTestBase {

    protected static GeocodingAPI geocoder;

    @BeforeAll
    static void start() throws Exception {
        geocoder = SampleHost.geocoder(null);
    }

    @AfterAll
    static void stop() throws Exception {
        geocoder.close();
    }
}
