/*
 * Carries the name, type and description of an output parameter as three plain strings with
 * getters and setters. No value is checked, so any of them may stay null, and toString lists all
 * three.
 */
package com.pb.geocoding.config.manager.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An output parameter of an operation, a custom object member or a capability custom value.
 */
public class OutputParam {
    private String name;
    /**
     * Kept as free text; nothing here limits it to a known set of values.
     */
    private String type;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", name)
                .append("type", type)
                .append("description", description)
                .toString();
    }
}
