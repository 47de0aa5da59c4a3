/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

/**
 * Description of an output parameter.
 */
public interface OutputParam {

    void setName(String name);

    void setType(String type);

    void setDescription(String description);
}
