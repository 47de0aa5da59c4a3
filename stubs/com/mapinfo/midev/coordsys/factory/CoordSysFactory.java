/*
 * Replacement for the maker's coordinate-system factory (com.mapinfo.midev.coordsys.factory), written from the
 * project's callers. Names such as "epsg:3857" (any case) are handed on to proj4j; an unknown name fails.
 */
package com.mapinfo.midev.coordsys.factory;

import com.mapinfo.midev.coordsys.CoordSys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;

public class CoordSysFactory {

    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    private final CRSFactory crsFactory = new CRSFactory();
    private final Map<String, CoordSys> cache = new ConcurrentHashMap<>();

    public static CoordSysFactory getDefaultCoordSysFactory() {
        return DEFAULT;
    }

    /**
     * @param name a name like "epsg:4326"; null or empty means WGS84
     * @return the coordinate system
     * @throws IllegalArgumentException when the name is not a known coordinate system
     */
    public CoordSys getCoordSys(String name) {
        String key = (name == null || name.trim().isEmpty()) ? "epsg:4326" : name.trim().toLowerCase();
        return cache.computeIfAbsent(key, k -> {
            try {
                return new CoordSys(k, crsFactory.createFromName(k.toUpperCase()));
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Unknown coordinate system: " + name, e);
            }
        });
    }
}
