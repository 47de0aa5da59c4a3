/* Replacement for the maker's geocoding API (com.mapinfo.geocode.adapter), written from the project's callers. */
package com.mapinfo.geocode.adapter;

/**
 * Standard operations of a geocoder adapter; the project names none of them.
 */
public enum StandardOperations {
}
