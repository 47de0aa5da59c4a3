/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.List;

/**
 * An operation of the service with its parameters and levels of support.
 */
public interface Operation {

    String getName();

    void setName(String name);

    List<InputParam> getRequiredInput();

    void setRequiredInput(List<InputParam> params);

    List<InputParam> getOptionalInput();

    void setOptionalInput(List<InputParam> params);

    List<OutputParam> getOutput();

    void setOutput(List<OutputParam> params);

    List<SupportLevelDescriptor> getLevelsOfSupport();

    void setLevelsOfSupport(List<SupportLevelDescriptor> levelsOfSupport);
}
