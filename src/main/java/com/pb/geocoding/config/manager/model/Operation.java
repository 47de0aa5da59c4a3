/*
 * Describes a named operation with lists of input and output parameters as a mutable bean. The
 * setters keep the caller's list references, so later changes to those lists show through the
 * getters. toString renders the name and both lists.
 */
package com.pb.geocoding.config.manager.model;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An operation of the service configuration with its input and output parameters.
 */
public class Operation {
    private String name;
    /**
     * Null until setInputParam is called; a null list and an empty list are both stored as given.
     */
    private List<InputParam> inputParam;
    private List<OutputParam> outputParam;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InputParam> getInputParam() {
        return inputParam;
    }

    public void setInputParam(List<InputParam> inputParam) {
        this.inputParam = inputParam;
    }

    public List<OutputParam> getOutputParam() {
        return outputParam;
    }

    public void setOutputParam(List<OutputParam> outputParam) {
        this.outputParam = outputParam;
    }

    @Override
    public String toString() {
        // Each list is rendered through its elements' toString, so every OutputParam shows its
        // name, type and description.
        return new ToStringBuilder(this)
                .append("name", name)
                .append("inputParam", inputParam)
                .append("outputParam", outputParam)
                .toString();
    }
}
