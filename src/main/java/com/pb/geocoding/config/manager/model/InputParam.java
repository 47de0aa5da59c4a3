/*
 * Data holder describing one parameter, with every attribute kept as text: the type, default,
 * bounds, allowed values and optional flag are neither parsed nor checked here, so callers convert
 * or compare the strings themselves. toString lists all eight fields.
 */
package com.pb.geocoding.config.manager.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An input parameter of an operation, a custom object member or a capability custom value.
 * The optional flag is the text "true" or "false".
 */
public class InputParam {
    private String name;
    private String type;
    private String description;
    /**
     * The default, lower and upper values stay strings even for numeric types, and no order
     * between lowval and highval is enforced here.
     */
    private String defval;
    private String lowval;
    private String highval;
    private String allowedValues;
    /**
     * Kept as text rather than a boolean, so an absent flag stays null and any text other than
     * "true" or "false" is kept as it is.
     */
    private String optional;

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

    public String getDefval() {
        return defval;
    }

    public void setDefval(String defval) {
        this.defval = defval;
    }

    public String getLowval() {
        return lowval;
    }

    public void setLowval(String lowval) {
        this.lowval = lowval;
    }

    public String getHighval() {
        return highval;
    }

    public void setHighval(String highval) {
        this.highval = highval;
    }

    public String getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(String allowedValues) {
        this.allowedValues = allowedValues;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", name)
                .append("type", type)
                .append("description", description)
                .append("defval", defval)
                .append("lowval", lowval)
                .append("highval", highval)
                .append("allowedValues", allowedValues)
                .append("optional", optional)
                .toString();
    }
}
