/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.List;

/**
 * How far an operation is supported in some countries.
 */
public interface SupportLevelDescriptor {

    List<String> getCountries();

    void setCountries(List<String> countries);

    void setBaseObject(String baseObject);

    void setUpdatedRequiredInput(List<InputParam> params);

    void setUpdatedOptionalInput(List<InputParam> params);

    void setUpdatedOptionalOutput(List<OutputParam> params);

    int getSupportedDataLevel();

    void setSupportedDataLevel(int supportedDataLevel);
}
