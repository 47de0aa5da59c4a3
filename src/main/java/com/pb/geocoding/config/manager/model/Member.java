/*
 * Holds a named member with one input parameter and one output parameter as a mutable bean. Each
 * field stays null until its setter is called, and toString renders all three fields.
 */
package com.pb.geocoding.config.manager.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A member of a custom object.
 */
public class Member {
    private String name;
    private InputParam inputParam;
    private OutputParam outputParam;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InputParam getInputParam() {
        return inputParam;
    }

    public void setInputParam(InputParam inputParam) {
        this.inputParam = inputParam;
    }

    public OutputParam getOutputParam() {
        return outputParam;
    }

    public void setOutputParam(OutputParam outputParam) {
        this.outputParam = outputParam;
    }

    @Override
    public String toString() {
        // ToStringBuilder's default style prints a null field as <null> rather than failing, and
        // nests each parameter's own toString.
        return new ToStringBuilder(this)
                .append("name", name)
                .append("inputParam", inputParam)
                .append("outputParam", outputParam)
                .toString();
    }
}
