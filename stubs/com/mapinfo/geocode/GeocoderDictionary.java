/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.Dictionary;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain dictionary description.
 */
public class GeocoderDictionary implements Dictionary {

    private String description;

    private boolean customDictionary;

    private String source;

    private String vintage;

    private String path;

    private String product;

    private String region;

    private String repositoryName;

    private Set<CountrySupport> countrySupportInformation = new HashSet<>();

    public GeocoderDictionary() {
    }

    /**
     * Copies the source's values; the country support set is shared.
     */
    public GeocoderDictionary(Dictionary source) {
        this.description = source.getDescription();
        this.customDictionary = source.isCustomDictionary();
        this.source = source.getSource();
        this.vintage = source.getVintage();
        this.path = source.getPath();
        this.product = source.getProduct();
        this.region = source.getRegion();
        this.repositoryName = source.getRepositoryName();
        this.countrySupportInformation = source.getCountrySupportInformation();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isCustomDictionary() {
        return customDictionary;
    }

    @Override
    public void setCustomDictionary(boolean customDictionary) {
        this.customDictionary = customDictionary;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getVintage() {
        return vintage;
    }

    @Override
    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getProduct() {
        return product;
    }

    @Override
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String getRepositoryName() {
        return repositoryName;
    }

    @Override
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    @Override
    public Set<CountrySupport> getCountrySupportInformation() {
        return countrySupportInformation;
    }

    @Override
    public void setCountrySupportInformation(Set<CountrySupport> countrySupportInformation) {
        this.countrySupportInformation = countrySupportInformation;
    }

    @Override
    public String toString() {
        return "GeocoderDictionary[description=" + description + ", custom=" + customDictionary + ", source=" + source
                + ", vintage=" + vintage + ", path=" + path + ", product=" + product + ", region=" + region
                + ", repositoryName=" + repositoryName + ", countrySupport=" + countrySupportInformation + "]";
    }
}
