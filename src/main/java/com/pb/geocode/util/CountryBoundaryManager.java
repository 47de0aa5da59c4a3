package com.pb.geocode.util;

import com.mapinfo.mapmarker.user.ReverseGeocodeLocation;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;
import com.pb.geocoding.config.manager.DataManagerSettingsMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Finds the countries whose boundary contains a point. The boundaries are the country extents of the
 * resource {@value #EXTENTS_RESOURCE} ({@code ISO3=minLon,minLat,maxLon,maxLat} in WGS84 degrees).
 * Only the countries of the map given to {@link #initialize(Map)} and the sub-countries using their data
 * (e.g. MCO for FRA) are searched; keys without an extent, such as CORE_SETTINGS and XWG, are ignored.
 */
public final class CountryBoundaryManager {

    private static final String EXTENTS_RESOURCE = "/countryExtents.properties";

    private static final Map<String, Extent> EXTENTS = loadExtents();

    private static volatile Map<String, Extent> boundaries = Collections.emptyMap();

    private CountryBoundaryManager() {
    }

    /**
     * Sets the countries to search: the keys of the map and their sub-countries.
     *
     * @param countryProps the country settings by ISO3 code
     */
    public static void initialize(Map<String, Properties> countryProps) {
        DataManagerSettingsMapper subCountries = new DataManagerSettingsMapper();
        Map<String, Extent> selected = new HashMap<>();
        for (String key : countryProps.keySet()) {
            for (String country : subCountries.getCountries(key.toUpperCase())) {
                Extent extent = EXTENTS.get(country);
                if (extent != null) {
                    selected.put(country, extent);
                }
            }
        }
        boundaries = selected;
    }

    /**
     * @param location the location, in any coordinate system
     * @return the upper-case ISO3 codes of the initialized countries containing the location, smallest extent first;
     *         empty when there is none
     */
    public static List<String> findCountriesContainingPoint(ReverseGeocodeLocation location) {
        IPoint point = new Point(new SpatialInfo(location.getCoordSys()), location.getDirectPosition())
                .getCopy(CoordSysConstants.longLatWGS84);
        List<Map.Entry<String, Extent>> found = new ArrayList<>();
        for (Map.Entry<String, Extent> entry : boundaries.entrySet()) {
            if (entry.getValue().contains(point.getX(), point.getY())) {
                found.add(entry);
            }
        }
        found.sort(Comparator.comparingDouble((Map.Entry<String, Extent> entry) -> entry.getValue().area())
                .thenComparing(Map.Entry::getKey));
        List<String> countries = new ArrayList<>();
        for (Map.Entry<String, Extent> entry : found) {
            countries.add(entry.getKey());
        }
        return countries;
    }

    private static Map<String, Extent> loadExtents() {
        Properties properties = new Properties();
        try (InputStream in = CountryBoundaryManager.class.getResourceAsStream(EXTENTS_RESOURCE)) {
            if (in == null) {
                throw new IOException("Required resource missing " + EXTENTS_RESOURCE);
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Extent> extents = new HashMap<>();
        for (String country : properties.stringPropertyNames()) {
            String[] values = properties.getProperty(country).split(",");
            extents.put(country.trim().toUpperCase(), new Extent(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()),
                    Double.parseDouble(values[2].trim()), Double.parseDouble(values[3].trim())));
        }
        return extents;
    }

    private static final class Extent {
        private final double minLon;
        private final double minLat;
        private final double maxLon;
        private final double maxLat;

        Extent(double minLon, double minLat, double maxLon, double maxLat) {
            this.minLon = minLon;
            this.minLat = minLat;
            this.maxLon = maxLon;
            this.maxLat = maxLat;
        }

        boolean contains(double lon, double lat) {
            return lon >= minLon && lon <= maxLon && lat >= minLat && lat <= maxLat;
        }

        double area() {
            return (maxLon - minLon) * (maxLat - minLat);
        }
    }
}
