/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.Pair;

import java.util.List;

/**
 * Description of an input parameter.
 */
public interface InputParam {

    void setName(String name);

    String getType();

    void setType(String type);

    void setDescription(String description);

    void setDefaultValue(String defaultValue);

    void setLowBoundary(String lowBoundary);

    void setHighBoundary(String highBoundary);

    void setAllowedValuesWithDescriptions(List<Pair<String, String>> allowedValues);
}
