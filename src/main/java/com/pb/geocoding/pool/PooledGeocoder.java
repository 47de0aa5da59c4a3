/*
 * Shares geocoders made by a factory behind one GeocodingAPI. Every public call goes through
 * borrow, which takes an idle geocoder from a concurrent queue or makes a new one. It runs the
 * call on that geocoder and puts it back even when the call throws. The made queue records every
 * geocoder built so close can shut them all down, while idle holds only those free right now. The
 * pool grows with the number of concurrent calls and never shrinks before close.
 */
package com.pb.geocoding.pool;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.midev.geometry.IPoint;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool of geocoders made by a {@link GeocoderFactory}. Each call borrows an idle geocoder, or makes a new one
 * when none is idle, and gives it back afterwards. {@link #close()} closes every geocoder the pool made.
 */
public class PooledGeocoder implements GeocodingAPI {

    /**
     * Given to the factory for each new geocoder; the per-call preferences of geocode and the
     * other methods go to the borrowed geocoder instead.
     */
    private final Preferences preferences;
    private final GeocodingConfiguration config;
    private final GeocoderFactory factory;
    /**
     * Geocoders free to borrow; a concurrent queue, so poll and add need no locking across
     * threads.
     */
    private final Queue<GeocodingAPI> idle = new ConcurrentLinkedQueue<>();
    /**
     * Every geocoder built, whether idle or lent out; only close drains it.
     */
    private final Queue<GeocodingAPI> made = new ConcurrentLinkedQueue<>();

    /**
     * Makes the pool and its first geocoder, so that a configuration the factory rejects fails here.
     */
    public PooledGeocoder(Preferences preferences, GeocodingConfiguration config, GeocoderFactory factory) throws GeocodingException {
        this.preferences = preferences;
        this.config = config;
        this.factory = factory;
        idle.add(make());
    }

    /**
     * Lets each API method pass its work as a lambda that may throw GeocodingException, which the
     * java.util.function types cannot declare.
     */
    @FunctionalInterface
    private interface Call<T> {
        T apply(GeocodingAPI geocoder) throws GeocodingException;
    }

    private GeocodingAPI make() throws GeocodingException {
        // A factory failure propagates before anything is recorded, so made holds only geocoders
        // that were actually built.
        GeocodingAPI geocoder = factory.getGeocoder(preferences, config);
        made.add(geocoder);
        return geocoder;
    }

    private <T> T borrow(Call<T> call) throws GeocodingException {
        // poll removes atomically and returns null when empty, so two threads never get the same
        // geocoder; one that finds none builds its own.
        GeocodingAPI geocoder = idle.poll();
        if (geocoder == null) {
            geocoder = make();
        }
        try {
            return call.apply(geocoder);
        } finally {
            // Runs on success and on failure alike. With one idle geocoder and two overlapping
            // calls, the second call makes a new geocoder, and afterwards both sit in idle.
            idle.add(geocoder);
        }
    }

    @Override
    public Response geocode(GeocodeType type, Address address, Preferences preferences) throws GeocodingException {
        // Inside the lambda, preferences is this method's parameter, which shadows the field.
        return borrow(geocoder -> geocoder.geocode(type, address, preferences));
    }

    @Override
    public List<Response> geocodeMultiple(GeocodeType type, List<Address> addresses, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.geocodeMultiple(type, addresses, preferences));
    }

    @Override
    public Response reverseGeocode(IPoint point, String country, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.reverseGeocode(point, country, preferences));
    }

    @Override
    public Response reverseGeocode(double x, double y, String csys, String country, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.reverseGeocode(x, y, csys, country, preferences));
    }

    @Override
    public List<Response> reverseGeocodeMultiple(List<Points> points, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.reverseGeocodeMultiple(points, preferences));
    }

    @Override
    public Response keyLookup(KeyType type, Key key, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.keyLookup(type, key, preferences));
    }

    @Override
    public List<Response> keyLookupMultiple(KeyType type, List<Key> keys, Preferences preferences) throws GeocodingException {
        return borrow(geocoder -> geocoder.keyLookupMultiple(type, keys, preferences));
    }

    @Override
    public CapabilitiesResponse getCapabilities() throws GeocodingException {
        return borrow(geocoder -> geocoder.getCapabilities());
    }

    @Override
    public CapabilitiesResponse getCapabilities(String country) throws GeocodingException {
        return borrow(geocoder -> geocoder.getCapabilities(country));
    }

    @Override
    public CapabilitiesResponse getCapabilities(String country, String operation) throws GeocodingException {
        return borrow(geocoder -> geocoder.getCapabilities(country, operation));
    }

    @Override
    public List<Dictionary> getConfiguredDictionaries() throws GeocodingException {
        return borrow(geocoder -> geocoder.getConfiguredDictionaries());
    }

    @Override
    public List<Dictionary> getConfiguredDictionaries(String country) throws GeocodingException {
        return borrow(geocoder -> geocoder.getConfiguredDictionaries(country));
    }

    /**
     * Closes every geocoder the pool made; the first failure is thrown once all were tried.
     */
    @Override
    public void close() throws Exception {
        Exception failure = null;
        // Emptying idle first keeps borrow from handing out geocoders that are being closed.
        idle.clear();
        // Polling removes each geocoder as it is taken, so a second call to close finds nothing
        // left to close again.
        for (GeocodingAPI geocoder = made.poll(); geocoder != null; geocoder = made.poll()) {
            try {
                geocoder.close();
            } catch (Exception e) {
                // The first exception becomes the one thrown, and later ones are attached as
                // suppressed, so every geocoder is still tried and no failure is lost.
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
