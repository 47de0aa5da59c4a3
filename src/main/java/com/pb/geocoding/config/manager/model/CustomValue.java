package com.pb.geocoding.config.manager.model;

import java.util.List;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A custom support level of a capabilities file: the operations it applies to (comma or space separated),
 * its base object and its parameters. In XML the parameters are repeated
 * {@code <inputParam>} / {@code <outputParam>} elements without a wrapper.
 */
public class CustomValue {
    private String operations;
    private String base;
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<InputParam> inputParam;
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<OutputParam> outputParam;

    public String getOperations() {
        return operations;
    }

    public void setOperations(String operations) {
        this.operations = operations;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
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
        return new ToStringBuilder(this)
                .append("operations", operations)
                .append("base", base)
                .append("inputParam", inputParam)
                .append("outputParam", outputParam)
                .toString();
    }
}
