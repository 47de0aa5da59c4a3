/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.OutputParam;

import java.io.Serializable;

/**
 * Plain output parameter description.
 */
public class OutputParameter implements OutputParam, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String type;

    private String description;

    public OutputParameter() {
    }

    @Override
    public void setName(String name) {
        this.name = name;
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
    public String toString() {
        return "OutputParameter[name=" + name + ", type=" + type + ", description=" + description + "]";
    }
}
