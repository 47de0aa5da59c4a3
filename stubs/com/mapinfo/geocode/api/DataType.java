/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

public enum DataType {
    POINT,
    STREET,
    POST_CODE_1,
    POST_CODE_2,
    AREA_NAME_1,
    AREA_NAME_2,
    AREA_NAME_3,
    AREA_NAME_4
}
