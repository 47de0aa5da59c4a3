/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

/**
 * Keys of additional range values; the constant name is the key.
 */
public enum AdditionalFieldKeys {
    AREA_NAME_1,
    AREA_NAME_2,
    AREA_NAME_3,
    AREA_NAME_4,
    POST_CODE_1,
    POST_CODE_2
}
