package com.pb.geocode.util;

import java.io.FilenameFilter;
import java.util.Locale;

/**
 * File name filters for the files found in the configuration and dictionary folders.
 */
public final class CommonFileUtils {

    /** Capability files: names ending in "capabilities.xml". */
    public static final FilenameFilter capabilitiesFileNameFilter = (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith("capabilities.xml");

    /** Geographic place records. */
    public static final FilenameFilter geographicFilenameFilter = (dir, name) -> name.equalsIgnoreCase("places.tsv");

    /** Postcode centroid records. */
    public static final FilenameFilter postalFilenameFilter = (dir, name) -> name.equalsIgnoreCase("postcodes.tsv");

    /** Address point records. */
    public static final FilenameFilter cggePointFilenameFilter = (dir, name) -> name.equalsIgnoreCase("points.tsv");

    private CommonFileUtils() {
    }
}
