/* Replacement for the licensing service interfaces (com.mapinfo.scp.spi), written from the project's callers. */
package com.mapinfo.scp.spi;

/**
 * A request for a license of a feature by a user.
 */
public interface LicenseRequest {

    LicenseUser getUser();

    LicenseFeature getFeature();
}
