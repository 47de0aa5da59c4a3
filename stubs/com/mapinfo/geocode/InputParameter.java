/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.InputParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain input parameter description.
 */
public class InputParameter implements InputParam, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String type;

    private String description;

    private String defaultValue;

    private String lowBoundary;

    private String highBoundary;

    private List<Pair<String, String>> allowedValues;

    public InputParameter() {
    }

    /** Copy of another parameter; the allowed values go into a new list. */
    InputParameter(InputParameter source) {
        this.name = source.name;
        this.type = source.type;
        this.description = source.description;
        this.defaultValue = source.defaultValue;
        this.lowBoundary = source.lowBoundary;
        this.highBoundary = source.highBoundary;
        this.allowedValues = source.allowedValues == null ? null : new ArrayList<>(source.allowedValues);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setLowBoundary(String lowBoundary) {
        this.lowBoundary = lowBoundary;
    }

    @Override
    public void setHighBoundary(String highBoundary) {
        this.highBoundary = highBoundary;
    }

    @Override
    public void setAllowedValuesWithDescriptions(List<Pair<String, String>> allowedValues) {
        this.allowedValues = allowedValues;
    }

    @Override
    public String toString() {
        return "InputParameter[name=" + name + ", type=" + type + ", description=" + description + ", default="
                + defaultValue + ", low=" + lowBoundary + ", high=" + highBoundary + ", allowed=" + allowedValues + "]";
    }
}
