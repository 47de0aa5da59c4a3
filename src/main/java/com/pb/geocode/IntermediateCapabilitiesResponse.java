/*
 * Builds a capabilities answer for a geocoding service from the configuration held by a
 * ConfigurationManager, optionally narrowed to one country and one operation. The main constructor
 * first resolves the requested country through the inner SupportedCountry helper, then fills the
 * supported operations, preference-adjusted custom objects, service name and description, engine
 * names, and per-engine versions with the union of their countries. When an operation is named,
 * the service-level fields are left null so only operation data is reported. An unrecognised
 * country blanks every field through emptyResponse.
 */
package com.pb.geocode;

import com.mapinfo.geocode.CustomObjectDescriptor;
import com.mapinfo.geocode.GeocoderPreferences;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.Pair;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.CustomObject;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeEngine;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.util.OverridablePreferences;
import com.pb.geocoding.config.manager.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class IntermediateCapabilitiesResponse implements CapabilitiesResponse
{

    /**
     * Code for the world geocoder; SupportedCountry falls back to it, or accepts it as given, when
     * a country is not in the configured list.
     */
    private static final String WORLD_GEOCODER = "XWG";
    private String serviceName = "Geocoding Server";
    private String serviceDesc = "Provides geocoding and reverse geocoding capabilities";
    private String coreVersion = "1.0";

    private List<String> geocodingEngines = new ArrayList<String>();

    private List<String> supportedCountries = new ArrayList<String>();
    private List<CustomObject> customObjects = new ArrayList<CustomObject>();
    private List<Operation> supportedOperations = new ArrayList<Operation>();
    private List<Pair<String, String>> geocoderVersions = new ArrayList<Pair<String, String>>();

    private GeocodeConfiguration configuration;
    private ConfigurationManager manager;


    /**
     * Leaves the defaults and empty lists in place with no configuration or manager, so the fields
     * can only be filled through the setters.
     */
    public IntermediateCapabilitiesResponse()
    {
    }


    public IntermediateCapabilitiesResponse(InternalGeocoder internalGeocoder, String country, String operation, Preferences preferences, ConfigurationManager manager, Map<String, List<Dictionary>> dictionaryMap) throws GeocodingException
    {
        this.manager = manager;
        this.configuration = manager.getGeocodeConfiguration();
        // Must be assigned before SupportedCountry is built, because that helper reads this list
        // and the manager to resolve the country.
        supportedCountries = configuration.getSupportedCountries();
        SupportedCountry supportedCountry = new SupportedCountry(country);
        country = supportedCountry.getCountry();
        //if we have country param but it is invalid.
        if (!supportedCountry.isValidCountryName() && !StringUtils.isEmpty(country))
        {
            emptyResponse();
        }
        else
        {
            supportedOperations = configuration.getSupportedOperations(country, operation, dictionaryMap);
            if (supportedOperations.size() > 0)
            {
                // Custom objects and preference overrides are only looked at when at least one
                // operation matched.
                customObjects = configuration.getCustomObjects();
                if (preferences != null)
                {
                    Preferences overriddenPrefs = preferences;
                    OverridablePreferences overridablePreferences = new OverridablePreferences(overriddenPrefs);
                    // Preferences with keys prefixed for the country are turned into a
                    // country-specific set; otherwise the caller's preferences are used unchanged.
                    if (null != country)
                    {
                        // check for country prefix in preferences keys
                        if (overridablePreferences.hasOverridesForCountry(country))
                        {
                            overriddenPrefs = overridablePreferences.buildPreferenceOverridesForCountry(country);
                        }
                    }
                    // The update from preferences is applied to a new list of descriptors built
                    // from each configured object, and that list then replaces customObjects for
                    // this response.
                    List<CustomObject> localCustomObjects = new ArrayList<CustomObject>(customObjects.size());
                    for (CustomObject customObject : customObjects)
                    {
                        localCustomObjects.add(new CustomObjectDescriptor(customObject));
                    }
                    configuration.updateCustomObjectsFromPreferences(localCustomObjects, overriddenPrefs);
                    customObjects = localCustomObjects;
                }
            }
            this.serviceName = prepareServiceName(operation);
            this.serviceDesc = prepareServiceDesc(operation);
            this.geocodingEngines = prepareGeocodeEngines(configuration, country, operation);
            if (internalGeocoder != null)
            {
                // Without an internal geocoder the core version keeps its default of "1.0".
                coreVersion = getVersion();
            }

            prepareGeocoderVersionsAndSupportedCountries(internalGeocoder, country, operation);

        }
    }

    /**
     * Asks for the full capabilities: no country, no operation, empty preferences and an empty
     * dictionary map.
     */
    public IntermediateCapabilitiesResponse(InternalGeocoder geocoder, ConfigurationManager manager) throws GeocodingException
    {
        this(geocoder, null, null, new GeocoderPreferences(), manager, new HashMap<String, List<Dictionary>>());
    }

    /**
     * Nulls every reported field, so each getter returns null for a request with an unknown
     * country.
     */
    private void emptyResponse()
    {
        supportedCountries = null;
        serviceName = null;
        serviceDesc = null;
        customObjects = null;
        supportedOperations = null;
        geocodingEngines = null;
        coreVersion = null;
        geocoderVersions = null;
    }

    /**
     * Returns null when an operation is named; otherwise the names of the engines configured for
     * the country, where a null country passes straight to getEngines.
     */
    private List<String> prepareGeocodeEngines(GeocodeConfiguration configuration, String country, String operation)
    {
        List<String> local = null;

        if (!StringUtils.isEmpty(operation))
        {
            return local;
        }
        local = new ArrayList<String>();
        for (GeocodeEngine engine : configuration.getEngines(country))
        {
            local.add(engine.getName());
        }
        return local;
    }

    /**
     * Uses the configured description only when no operation is named, and null when one is; if
     * the configuration has no description, the default text is kept whether or not an operation
     * is given.
     */
    private String prepareServiceDesc(String operation)
    {
        if (!StringUtils.isEmpty(configuration.getServiceDesc()) && StringUtils.isEmpty(operation))
        {
            return configuration.getServiceDesc();
        }
        if (!StringUtils.isEmpty(configuration.getServiceDesc()) && !StringUtils.isEmpty(operation))
        {
            return null;
        }
        return serviceDesc;
    }

    /**
     * Same rule as the description: with configured name "Geo" the result is "Geo" for no
     * operation and null for "geocode", while an empty configured name always keeps "Geocoding
     * Server".
     */
    private String prepareServiceName(String operation)
    {
        if (!StringUtils.isEmpty(configuration.getServiceName()) && StringUtils.isEmpty(operation))
        {
            return configuration.getServiceName();
        }
        if (!StringUtils.isEmpty(configuration.getServiceName()) && !StringUtils.isEmpty(operation))
        {
            return null;
        }
        return serviceName;
    }

    /**
     * With an operation named, both versions and countries are nulled; otherwise
     * supportedCountries is rebuilt from the engines rather than taken from the configuration.
     */
    private void prepareGeocoderVersionsAndSupportedCountries(InternalGeocoder internalGeocoder, String country, String operation)
    {
        if (!StringUtils.isEmpty(operation))
        {
            this.geocoderVersions = null;
            supportedCountries = null;
            return;
        }
        supportedCountries.clear();
        Set<String> isoCountrySet = new HashSet<String>();
        for (GeocodeEngine engine : configuration.getEngines(country))
        {
            String version = engine.getVersion();
            // An engine without its own version reports this package's version, but only when an
            // internal geocoder was supplied; otherwise the pair holds null.
            if (version == null && internalGeocoder != null)
            {
                version = getVersion();
            }
            // With no country every engine is listed; with a country only engines whose list holds
            // its upper-cased form, e.g. for "usa" engines A{USA,CAN} and B{USA} both match while
            // C{FRA} does not, giving countries USA and CAN.
            if (StringUtils.isEmpty(country))
            {
                geocoderVersions.add(new Pair<String, String>(engine.getName(), version));
                for (String isoCountry : engine.getSupportedCountries())
                {
                    // The set drops codes shared by several engines, so each country appears once.
                    isoCountrySet.add(isoCountry);
                }
            }
            else if (engine.getSupportedCountries().contains(country.toUpperCase()))
            {
                geocoderVersions.add(new Pair<String, String>(engine.getName(), version));
                for (String isoCountry : engine.getSupportedCountries())
                {
                    isoCountrySet.add(isoCountry);
                }
            }

        }
        // The order of this list follows the hash set, not the configuration.
        supportedCountries = new ArrayList<String>(isoCountrySet);
    }

    private String getVersion()
    {
        // The implementation version comes from the manifest of the jar holding this package; a
        // missing or empty value becomes "undefined".
        Package pkg = Package.getPackage(this.getClass().getPackage().getName());       
        String version = pkg.getImplementationVersion();
        if (StringUtils.isEmpty(version))
        {
            version = "undefined";
        }
        return version;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    @Override
    public String getServiceDesc()
    {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc)
    {
        this.serviceDesc = serviceDesc;
    }

    @Override
    public String getCoreVersion()
    {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion)
    {
        this.coreVersion = coreVersion;
    }

    @Override
    public List<String> getSupportedCountries()
    {
        return supportedCountries;
    }

    public void setSupportedCountries(List<String> supportedCountries)
    {
        this.supportedCountries = supportedCountries;
    }

    @Override
    public List<CustomObject> getCustomObjects()
    {
        return customObjects;
    }

    public void setCustomObjects(List<CustomObject> customObjects)
    {
        this.customObjects = customObjects;
    }

    @Override
    public List<Pair<String, String>> getGeocoderVersions()
    {
        return geocoderVersions;
    }

    public void setGeocoderVersions(List<Pair<String, String>> geocoderVersions)
    {
        this.geocoderVersions = geocoderVersions;
    }

    @Override
    public List<Operation> getSupportedOperations()
    {
        return supportedOperations;
    }

    public void setSupportedOperations(List<Operation> supportedOperations)
    {
        this.supportedOperations = supportedOperations;
    }

    @Override
    public List<String> getGeocodingEngines()
    {
        return geocodingEngines;
    }

    public void setGeocodingEngines(List<String> geocodingEngines)
    {
        this.geocodingEngines = geocodingEngines;
    }

    @Override
    public String toString()
    {
        // The output also includes the configuration and manager objects, not just the reported
        // fields.
        return new ToStringBuilder(this).append("serviceName", serviceName).append("serviceDesc", serviceDesc).append("coreVersion", coreVersion).append("geocodingEngines", geocodingEngines).append("supportedCountries", supportedCountries).append("customObjects", customObjects).append("supportedOperations", supportedOperations).append("geocoderVersions", geocoderVersions).append("configuration", configuration).append("manager", manager).toString();
    }

    /**
     * Non-static so it can read the enclosing manager and supportedCountries; it normalises the
     * requested country and records whether it is acceptable.
     */
    private class SupportedCountry
    {
        private boolean isValidCountryName = true;
        private String country;

        public SupportedCountry(String country)
        {
            if (country != null)
            {
                this.country = country;
                // An ISO3-valid code is kept if listed, mapped to XWG if only the world geocoder
                // is listed, and otherwise kept as-is and still treated as valid.
                if (manager.isISO3Valid(country))
                {
                    if (supportedCountries.contains(country))
                    {
                        this.country = country;
                    }
                    else if (supportedCountries.contains(WORLD_GEOCODER))
                    {
                        this.country = WORLD_GEOCODER;
                    }
                }
                else
                {
                    // A code that is not ISO3-valid is accepted only when it is XWG itself;
                    // anything else, including an empty string, is marked invalid.
                    if (WORLD_GEOCODER.equals(country))
                    {
                        this.country = country;
                    }
                    else
                    {
                        isValidCountryName = false;
                    }
                }
            }
        }

        public boolean isValidCountryName()
        {
            return isValidCountryName;
        }

        public String getCountry()
        {
            return country;
        }
    }
}
