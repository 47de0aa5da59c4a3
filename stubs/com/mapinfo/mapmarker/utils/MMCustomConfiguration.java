/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.utils), which can't be had here: the
 * resource and configuration folders handed to the engine. The stand-in reads its data from the country settings
 * only, so it just keeps them.
 */
package com.mapinfo.mapmarker.utils;

public final class MMCustomConfiguration {

    private static String resLocation;
    private static String configLocation;

    private MMCustomConfiguration() {
    }

    public static void setResLocation(String location) {
        resLocation = location;
    }

    public static void setConfigLocation(String location) {
        configLocation = location;
    }
}
