/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

/**
 * Checked exception thrown by the geocoding API. The code tells the kind of failure; callers only read the message.
 */
public class GeocodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public GeocodingException(String message, ExceptionCode code) {
        super(message);
    }

    public GeocodingException(String message, ExceptionCode code, Throwable cause) {
        super(message, cause);
    }
}
