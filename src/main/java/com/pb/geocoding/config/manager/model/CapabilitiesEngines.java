/*
 * Holds one engine's capabilities as a plain mutable bean. It keeps text fields, an operations
 * list and a custom-values list, read and written through getters and setters, and its toString
 * lists every field for logging. Nothing here validates or parses the values, and each field stays
 * null until its setter runs.
 */
package com.pb.geocoding.config.manager.model;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CapabilitiesEngines {
    private String name;
    private String version;
    private String vintage;
    private String primaryCountry;
    /**
     * Countries, dictionaries and unsupported operations are each held as a single String, and
     * this class does no splitting or format check on them.
     */
    private String supportedCountries;
    private String supportedDictionaries;
    private String matchModeOverride;
    private String unsupportedOperations;
    /**
     * Operations are kept as InputParam entries while unsupportedOperations is a separate String,
     * and nothing here checks one against the other.
     */
    private List<InputParam> operations;
    private List<CustomValue> customValues;

    /**
     * Returns the stored list itself, so a caller that adds or removes entries also changes this
     * object.
     */
    public List<InputParam> getOperations() {
        return operations;
    }

    /**
     * Stores the given reference as is, so passing null makes getOperations return null, not an
     * empty list.
     */
    public void setOperations(List<InputParam> operations) {
        this.operations = operations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVintage() {
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public String getPrimaryCountry() {
        return primaryCountry;
    }

    public void setPrimaryCountry(String primaryCountry) {
        this.primaryCountry = primaryCountry;
    }

    public String getSupportedCountries() {
        return supportedCountries;
    }

    public void setSupportedCountries(String supportedCountries) {
        this.supportedCountries = supportedCountries;
    }

    public String getSupportedDictionaries() {
        return supportedDictionaries;
    }

    public void setSupportedDictionaries(String supportedDictionaries) {
        this.supportedDictionaries = supportedDictionaries;
    }

    public List<CustomValue> getCustomValues() {
        return customValues;
    }

    public void setCustomValues(List<CustomValue> customValues) {
        this.customValues = customValues;
    }

    public String getMatchModeOverride() {
        return matchModeOverride;
    }

    public void setMatchModeOverride(String matchModeOverride) {
        this.matchModeOverride = matchModeOverride;
    }

    public String getUnsupportedOperations() {
        return unsupportedOperations;
    }

    public void setUnsupportedOperations(String unsupportedOperations) {
        this.unsupportedOperations = unsupportedOperations;
    }

    @Override
    public String toString() {
        // Appends all ten fields in declaration order. The two lists print through their own
        // toString, and a null field shows ToStringBuilder's null marker.
        return new ToStringBuilder(this)
                .append("name", name)
                .append("version", version)
                .append("vintage", vintage)
                .append("primaryCountry", primaryCountry)
                .append("supportedCountries", supportedCountries)
                .append("supportedDictionaries", supportedDictionaries)
                .append("matchModeOverride", matchModeOverride)
                .append("unsupportedOperations", unsupportedOperations)
                .append("operations", operations)
                .append("customValues", customValues)
                .toString();
    }
}
