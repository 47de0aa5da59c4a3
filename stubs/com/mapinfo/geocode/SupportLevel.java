/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.InputParam;
import com.mapinfo.geocode.api.OutputParam;
import com.mapinfo.geocode.api.SupportLevelDescriptor;

import java.io.Serializable;
import java.util.List;

/**
 * Plain level-of-support description.
 */
public class SupportLevel implements SupportLevelDescriptor, Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> countries;

    private String baseObject;

    private List<InputParam> updatedRequiredInput;

    private List<InputParam> updatedOptionalInput;

    private List<OutputParam> updatedOptionalOutput;

    private int supportedDataLevel;

    public SupportLevel() {
    }

    @Override
    public List<String> getCountries() {
        return countries;
    }

    @Override
    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    @Override
    public void setBaseObject(String baseObject) {
        this.baseObject = baseObject;
    }

    @Override
    public void setUpdatedRequiredInput(List<InputParam> params) {
        this.updatedRequiredInput = params;
    }

    @Override
    public void setUpdatedOptionalInput(List<InputParam> params) {
        this.updatedOptionalInput = params;
    }

    @Override
    public void setUpdatedOptionalOutput(List<OutputParam> params) {
        this.updatedOptionalOutput = params;
    }

    @Override
    public int getSupportedDataLevel() {
        return supportedDataLevel;
    }

    @Override
    public void setSupportedDataLevel(int supportedDataLevel) {
        this.supportedDataLevel = supportedDataLevel;
    }

    @Override
    public String toString() {
        return "SupportLevel[countries=" + countries + ", baseObject=" + baseObject + ", dataLevel="
                + supportedDataLevel + ", requiredInput=" + updatedRequiredInput + ", optionalInput="
                + updatedOptionalInput + ", optionalOutput=" + updatedOptionalOutput + "]";
    }
}
