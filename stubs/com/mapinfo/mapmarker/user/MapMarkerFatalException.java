/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: a fatal
 * error, with its code (2306: no data for the country).
 */
package com.mapinfo.mapmarker.user;

public class MapMarkerFatalException extends Exception {

    private final int code;

    public MapMarkerFatalException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
