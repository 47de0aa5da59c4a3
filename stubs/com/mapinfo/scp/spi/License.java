/* Replacement for the licensing service interfaces (com.mapinfo.scp.spi), written from the project's callers. */
package com.mapinfo.scp.spi;

/**
 * A license for a request.
 */
public interface License {

    LicenseRequest getRequest();

    boolean isValid();
}
