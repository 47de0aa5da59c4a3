/* Replacement for the licensing service interfaces (com.mapinfo.scp.spi), written from the project's callers. */
package com.mapinfo.scp.spi;

/**
 * A licensed feature.
 */
public interface LicenseFeature {
}
