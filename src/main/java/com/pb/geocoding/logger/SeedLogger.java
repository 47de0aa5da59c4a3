package com.pb.geocoding.logger;

/**
 * Abstraction of the methods required to log error messages.
 */
public interface SeedLogger {

    /**
     * Log the error message
     * @param errorHeader brief error header message
     * @param errorDetails full error details
     */
    void log(String errorHeader, String errorDetails);
}
