/* Replacement for the maker's geocoding API (com.mapinfo.geocode.adapter), written from the project's callers. */
package com.mapinfo.geocode.adapter;

/**
 * Description of a custom parameter of a geocoder adapter; the project uses no member of it.
 */
public interface OverrideDescriptor {
}
