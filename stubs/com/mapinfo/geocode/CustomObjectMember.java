/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.InputParam;
import com.mapinfo.geocode.api.OutputParam;

import java.io.Serializable;

/**
 * A member of a custom object, with its input and output description.
 */
public class CustomObjectMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private InputParam input;

    private OutputParam output;

    public CustomObjectMember() {
    }

    /** Copy of another member; an {@link InputParameter} input is copied too. */
    CustomObjectMember(CustomObjectMember source) {
        this.name = source.name;
        this.input = source.input instanceof InputParameter ? new InputParameter((InputParameter) source.input) : source.input;
        this.output = source.output;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InputParam getInput() {
        return input;
    }

    public void setInput(InputParam input) {
        this.input = input;
    }

    public void setOutput(OutputParam output) {
        this.output = output;
    }

    @Override
    public String toString() {
        return "CustomObjectMember[name=" + name + ", input=" + input + ", output=" + output + "]";
    }
}
