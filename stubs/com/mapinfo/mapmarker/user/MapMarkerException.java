/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: an error
 * of a request, with its code (2306: no data for the country).
 */
package com.mapinfo.mapmarker.user;

public class MapMarkerException extends Exception {

    private final int code;

    public MapMarkerException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
