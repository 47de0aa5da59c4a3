/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.CountrySupport;

import java.util.Set;

/**
 * A configured geocoding dictionary.
 */
public interface Dictionary {

    String getDescription();

    void setDescription(String description);

    boolean isCustomDictionary();

    void setCustomDictionary(boolean customDictionary);

    String getSource();

    void setSource(String source);

    String getVintage();

    void setVintage(String vintage);

    String getPath();

    void setPath(String path);

    String getProduct();

    void setProduct(String product);

    String getRegion();

    void setRegion(String region);

    String getRepositoryName();

    void setRepositoryName(String repositoryName);

    Set<CountrySupport> getCountrySupportInformation();

    void setCountrySupportInformation(Set<CountrySupport> countrySupportInformation);
}
