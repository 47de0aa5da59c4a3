/*
 * Data holder for a service's name, description, custom objects and operations, filled through its
 * setters. Each list is stored and returned as given, and toString prints every field, with the
 * nested lists shown through their elements' toString.
 */
package com.pb.geocoding.config.manager.model;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The service configuration read from configuration.json.
 */
public class GeocodeService {
    private String name;
    private String description;
    private List<Customobject> customobjects;
    /**
     * Without an import, Operation resolves to the class of this model package, not the API type
     * of the same simple name used by the example.
     */
    private List<Operation> operations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Customobject> getCustomobjects() {
        return customobjects;
    }

    public void setCustomobjects(List<Customobject> customobjects) {
        this.customobjects = customobjects;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public void setOperations(List<Operation> operations) {
        this.operations = operations;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", name)
                .append("description", description)
                .append("customobjects", customobjects)
                .append("operations", operations)
                .toString();
    }
}
