/*
 * Loads a geocoding service's JSON configuration and combines it with per-engine capability
 * records, preferences and dictionary data. The result is the custom objects, engines, per-country
 * operations and field-matching overrides that callers query. The constructor does all loading in
 * one pass: it parses the configuration, builds custom objects and applies preference defaults to
 * them, builds the country-keyed matching map, collects engines, and finally builds the operation
 * filters. Each operation filter pairs a three-letter country (or the "XXX" base entry) and a
 * custom flag with a copy of an operation carrying that key's support levels.
 * getSupportedOperations rebuilds these filters from the stored engine map on every call before
 * filtering by country and operation name, and each rebuild also records countries in the shared
 * supportedCountries set.
 */
package com.pb.geocode;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapinfo.geocode.CountrySupport;
import com.mapinfo.geocode.CustomObjectDescriptor;
import com.mapinfo.geocode.CustomObjectMember;
import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodeMatchFields;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.InputParameter;
import com.mapinfo.geocode.OutputParameter;
import com.mapinfo.geocode.Pair;
import com.mapinfo.geocode.SupportLevel;
import com.mapinfo.geocode.api.CustomObject;
import com.mapinfo.geocode.api.DataType;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.GeocodeEngine;
import com.mapinfo.geocode.api.InputParam;
import com.mapinfo.geocode.api.OutputParam;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.SupportLevelDescriptor;
import com.pb.geocode.util.ApplicationConfiguration;
import com.pb.geocode.util.OverridablePreferences;
import com.pb.geocoding.config.manager.ConfigurationManager;
import com.pb.geocoding.config.manager.model.CapabilitiesEngines;
import com.pb.geocoding.config.manager.model.CustomValue;
import com.pb.geocoding.config.manager.model.Customobject;
import com.pb.geocoding.config.manager.model.GeocodeService;
import com.pb.geocoding.config.manager.model.Member;
import com.pb.geocoding.config.manager.model.Operation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class gathers configuration data from multiple sources and composes it.
 * The supported operations are only built when they are requested.
 */
public class GeocodeConfiguration implements Serializable {

    public static final String TYPE = "type";
    /**
     * Compared case-insensitively with an input parameter's type; a match makes the parameter
     * builders turn the comma or space separated allowed values into value-value pairs.
     */
    public static final String ONEOF = "oneof";

    /**
     * Tokens recognised in an engine's match mode override string, compared after upper-casing;
     * each one switches on the corresponding must-match flag in buildCustomMatchModeOverrideMap,
     * and any other token is ignored.
     */
    public static final String MUST_MATCH_INPUT = "INPUT";
    public static final String MUST_MATCH_POSTCODE = "POSTCODE";
    public static final String MUST_MATCH_STREET = "STREET";
    public static final String MUST_MATCH_NUMBER = "NUMBER";
    public static final String MUST_MATCH_AREA1 = "AREA1";
    public static final String MUST_MATCH_AREA2 = "AREA2";
    public static final String MUST_MATCH_AREA3 = "AREA3";
    public static final String MUST_MATCH_AREA4 = "AREA4";

    /**
     * name of the service configuration file
     */
    private static final String configFile = "configuration.json";

    private static final Logger logger = LoggerFactory.getLogger(GeocodeCapabilitiesResponse.class);
    /**
     * country code used for which custom objects and operations are valid
     */
    private static final String BASE_COUNTRY = "XXX";

    /**
     * Value of the data level bit field when all four bits are set: post code 1, area 2, street 4
     * and point 8, so 1|2|4|8 = 15; determineDataSupportLevel stops scanning once this is reached.
     */
    private static final int COMPLETE_DATA_TYPES = 15;
    private String serviceName;
    private String serviceDesc;
    /**
     * Built once in the constructor from the configuration's custom objects, with member defaults
     * then overwritten from preferences; getCustomObjects returns this same list.
     */
    private List<CustomObject> customObjects = new ArrayList<>();
    /**
     * Engines gathered from the capability map; getEngines with an empty country hands out this
     * list itself, while lookups by country return clones of the matching entries.
     */
    private List<GeocodeEngine> engines = new ArrayList<>();
    /**
     * Three-letter prefixes of every descriptor key seen while building operations, including the
     * base "XXX" entry; it grows with each rebuild, and being a set it keeps no duplicates.
     */
    private Set<String> supportedCountries = new HashSet<>();

    /**
     * Operation filters from the last build; set in the constructor and replaced on each
     * getSupportedOperations call when a service configuration was loaded.
     */
    List<OperationFilter> allOperationsByCountry;
    /**
     * Unmodifiable map from upper-cased country code to its must-match fields; stays null when the
     * constructor did not load a configuration.
     */
    private Map<String, FieldsMatching> customMatchingMap;
    private ApplicationConfiguration configuration;
    /**
     * preferences which were used to construct the config.
     */
    private Preferences preferences;
    /**
     * Parsed configuration.json; stays null when no configuration location was given, in which
     * case getSupportedOperations does not rebuild the filters.
     */
    private GeocodeService serviceConfiguration;
    /**
     * Engine capability records as passed in; every build iterates all entries and reads only the
     * values, never the keys.
     */
    private Map<String, CapabilitiesEngines> localGeocoders;

    /**
     * Loads nothing and leaves most fields at their initial values unless a configuration with a
     * non-null location is supplied. A configuration.json file in that directory wins over a
     * classpath resource of the same name; when neither exists a GeocodingException with
     * INTERNAL_ERROR is thrown, and JSON parse, mapping and read failures are rethrown as
     * INVALID_CONFIGURATION with the cause attached.
     */
    public GeocodeConfiguration(ApplicationConfiguration configuration, Preferences preferences, Map<String, CapabilitiesEngines> localGeocoders, Map<String, List<Dictionary>> dictionaryMap) throws GeocodingException {
        this.preferences = preferences;
        this.configuration = configuration;
        this.localGeocoders = localGeocoders;
        if(configuration != null && configuration.getConfigLocation() != null) {
            // Resolves the file inside the configured directory; when that file is absent the
            // classpath is tried next.
            File configFile = configuration.getConfigLocation() == null ? null : Paths.get(configuration.getConfigLocation(), GeocodeConfiguration.configFile).toFile();
            try {
                ObjectMapper mapper = new ObjectMapper();
                if(configFile != null && configFile.exists()) {
                    serviceConfiguration = mapper.readValue(configFile, GeocodeService.class);
                }
                else {
                    // The leading slash makes the lookup start at the classpath root rather than
                    // this class's package; try-with-resources closes the stream once parsing
                    // ends.
                    try (InputStream inputStream = getClass().getResourceAsStream("/" + GeocodeConfiguration.configFile)) {
                        if(inputStream == null) {
                            // The message names the configuration directory as an absolute path so
                            // the place searched on disk is visible.
                            throw new GeocodingException(String.format("Configuration file %s at %s could not find", GeocodeConfiguration.configFile, Paths.get(this.configuration.getConfigLocation()).toAbsolutePath().toString()), ExceptionCode.INTERNAL_ERROR);
                        }
                        serviceConfiguration = mapper.readValue(inputStream, GeocodeService.class);
                    }
                }
            }
            catch(JsonParseException e) {
                // All three catch branches wrap the error the same way, so malformed or unreadable
                // JSON surfaces as INVALID_CONFIGURATION with the original exception as its cause.
                throw new GeocodingException(e.getMessage(), ExceptionCode.INVALID_CONFIGURATION, e);
            }
            catch(JsonMappingException e) {
                throw new GeocodingException(e.getMessage(), ExceptionCode.INVALID_CONFIGURATION, e);
            }
            catch(IOException e) {
                throw new GeocodingException(e.getMessage(), ExceptionCode.INVALID_CONFIGURATION, e);
            }

            serviceName = serviceConfiguration.getName();
            serviceDesc = serviceConfiguration.getDescription();

            // A configuration without custom objects leaves customObjects empty; each configured
            // object becomes a descriptor whose members carry an input or output parameter only
            // when the member defines one.
            if(serviceConfiguration.getCustomobjects() != null) {
                for(Customobject customobject : serviceConfiguration.getCustomobjects()) {
                    CustomObject object = new CustomObjectDescriptor();
                    object.setDescription(customobject.getDescription());
                    List<CustomObjectMember> memberList = new ArrayList<>();
                    // A null member list still yields an object, with an empty member list.
                    if(customobject.getMember() != null) {
                        for(Member member : customobject.getMember()) {
                            CustomObjectMember objectMember = new CustomObjectMember();
                            objectMember.setName(member.getName());

                            if(member.getInputParam() != null) {
                                InputParameter inputParameter = new InputParameter();
                                inputParameter.setName(member.getInputParam().getName());
                                inputParameter.setDescription(member.getInputParam().getDescription());
                                inputParameter.setType(member.getInputParam().getType());
                                objectMember.setInput(inputParameter);
                            }

                            if(member.getOutputParam() != null) {
                                OutputParameter outputParameter = new OutputParameter();
                                outputParameter.setDescription(member.getOutputParam().getDescription());
                                outputParameter.setName(member.getOutputParam().getName());
                                outputParameter.setType(member.getOutputParam().getType());
                                objectMember.setOutput(outputParameter);
                            }
                            memberList.add(objectMember);
                        }
                    }
                    object.setMembers(memberList);
                    object.setName(customobject.getName());
                    this.customObjects.add(object);
                }
            }

            // Must run after the loop above so that preference values become the input defaults of
            // the members just built.
            updateCustomObjectsFromPreferences(customObjects, preferences);

            // Wrapped as unmodifiable so callers of getCustomMatching cannot alter the shared
            // lookup.
            customMatchingMap = Collections.unmodifiableMap(buildCustomMatchModeOverrideMap(localGeocoders));

            // Engines come from the same capability map that the operation build below reads.
            engines = ConfigurationManager.collectAllEngines(localGeocoders);
            // Runs last because it reads serviceConfiguration, and each descriptor key it handles
            // also adds a country to supportedCountries.
            allOperationsByCountry = getSupportedOperationFromNode(localGeocoders, dictionaryMap);
        }
    }

    /**
     * Builds the operations for Geocoding
     *
     * @param localGeocoders
     * @param dictionaryMap
     */
    public List<OperationFilter> getSupportedOperationFromNode(Map<String, CapabilitiesEngines> localGeocoders, Map<String, List<Dictionary>> dictionaryMap) {
        // For each configured operation, one filter is produced per descriptor key with a
        // non-empty support level list, so a single operation can appear many times: once per
        // country key and once for the base entry.
        List<OperationFilter> operationFilters = new ArrayList<>();

        // The configuration must define an operations list, since the loop dereferences it
        // directly.
        List<Operation> operations = serviceConfiguration.getOperations();

        for(Operation operationNode : operations) {

            // One operation object is reused for every descriptor key of this configured
            // operation; OperationFilter copies its fields so each filter keeps the level list
            // that was set for its own key.
            com.mapinfo.geocode.api.Operation operation = new GeocodeOperation();
            operation.setName(operationNode.getName());

            //Build input parameters for the operation
            List<InputParam> inputParams = new ArrayList<>();
            List<InputParam> optionalInputParams = new ArrayList<>();
            // Optional is decided by Boolean.valueOf on the node's optional text, so only a
            // case-insensitive "true" makes a parameter optional, while null or any other text
            // makes it required.
            List<InputParamWrapper> inputParamWrappers = getInputParamWrappersFromNode(operationNode);
            for(InputParamWrapper wrapper : inputParamWrappers) {
                if(wrapper.isOptional) {
                    optionalInputParams.add(wrapper.inputParam);
                }
                else {
                    inputParams.add(wrapper.inputParam);
                }
            }
            operation.setRequiredInput(inputParams);
            operation.setOptionalInput(optionalInputParams);
            //Build the output parameters.
            List<OutputParam> outputParams = getOutputParamsFromNode(operationNode);
            // getOutputParamsFromNode returns an empty list, so base operations carry no outputs;
            // outputs reach clients only through the updated optional output of custom
            // descriptors.
            operation.setOutput(outputParams);

            // Keys come back as a country code plus "0" for engines without custom values or "1"
            // for engines with them, plus the single key "XXX" for the base entry.
            Map<String, List<SupportLevelDescriptor>> descriptors = buildSupportLevelDescriptors(localGeocoders, operation.getName(), dictionaryMap);

            // The HashMap's iteration order decides the order in which filters are added, so that
            // order is not stable.
            for(Map.Entry<String, List<SupportLevelDescriptor>> entry : descriptors.entrySet()) {
                // The first three characters are taken as the country, so "USA1" gives USA with
                // the custom flag set, "CAN0" gives CAN without it, and "XXX" gives the base
                // country without it because it does not end in 1; this relies on three-letter
                // country codes.
                String localCountry = entry.getKey().substring(0, 3);
                boolean hasCustom = entry.getKey().endsWith("1");
                operation.setLevelsOfSupport(entry.getValue());
                // A custom engine whose custom values never name this operation produces an empty
                // list, so no filter is added for that key, yet the country is still recorded
                // below.
                if(operation.getLevelsOfSupport().size() != 0) {
                    operationFilters.add(new OperationFilter(localCountry, hasCustom, operation));
                }
                supportedCountries.add(localCountry);
            }
        }

        return operationFilters;
    }

    /**
     * for the available operations creates sets of support level descriptions.
     *
     * @param locals
     * @param operation
     * @return hash map by country code of lists of support level descriptions
     */
    Map<String, List<SupportLevelDescriptor>> buildSupportLevelDescriptors(Map<String, CapabilitiesEngines> locals, String operation, Map<String, List<Dictionary>> dictionaryMap) {
        // Keys are plain map puts, so a later engine entry overwrites an earlier one for the same
        // country and suffix; a country served both with and without custom values keeps both
        // keys.
        Map<String, List<SupportLevelDescriptor>> supportLevelDescriptors = new HashMap<>();

        // Lower-cased so it can be compared with the lower-cased tokens of the
        // unsupported-operation and custom-value operation lists.
        operation = operation.toLowerCase();

        List<String> baseCountries = new ArrayList<>();
        if(locals != null) {
            for(Map.Entry<String, CapabilitiesEngines> enginesEntry : locals.entrySet()) {
                CapabilitiesEngines local = enginesEntry.getValue();
                // An engine that lists this operation as unsupported contributes no keys, and none
                // of its countries join the base entry.
                ArrayList<String> unsupportedOperations = new ArrayList<>(breakAndLowercaseString(local.getUnsupportedOperations()));
                if(unsupportedOperations.contains(operation)) {
                    continue;
                }

                // Country codes are split on commas and spaces and upper-cased, so "usa, can"
                // becomes USA and CAN.
                ArrayList<String> localCountryList = new ArrayList<>(breakAndUppercaseString(local.getSupportedCountries()));

                List<CustomValue> custom = local.getCustomValues();
                // Engines without custom values feed the base country list and get suffix 0 (the
                // int is appended by string concatenation). Every country of the engine receives a
                // descriptor naming the engine's whole country list, not just itself: "usa, can"
                // gives keys USA0 and CAN0, each with countries [USA, CAN].
                if(custom == null) {
                    baseCountries.addAll(localCountryList);
                    for(String country : localCountryList) {
                        supportLevelDescriptors.put(country.toUpperCase() + 0, customDescriptors(custom, operation, localCountryList, dictionaryMap));
                    }
                }
                else {
                    // Engines with custom values get suffix 1 and one descriptor per custom value
                    // that names this operation; their countries stay out of the base entry.
                    for(String country : localCountryList) {
                        supportLevelDescriptors.put(country.toUpperCase() + 1, customDescriptors(custom, operation, localCountryList, dictionaryMap));
                    }
                }
            }
        }

        // The base entry is added even when no engines were given; its single descriptor spans
        // every country of the non-custom engines that support this operation, or an empty list
        // when there are none.
        supportLevelDescriptors.put(BASE_COUNTRY, customDescriptors(null, operation, baseCountries, dictionaryMap));

        return supportLevelDescriptors;
    }

    /**
     * builds a map of fields matching overrides
     *
     * @param locals
     * @return
     */
    Map<String, FieldsMatching> buildCustomMatchModeOverrideMap(Map<String, CapabilitiesEngines> locals) {
        // Each engine with a non-empty match mode override produces one GeocodeMatchFields shared
        // by all of its countries; a later engine listing the same country replaces the earlier
        // entry.
        Map<String, FieldsMatching> matchingMap = new HashMap<>();

        if(locals != null) {
            for(Map.Entry<String, CapabilitiesEngines> enginesEntry : locals.entrySet()) {
                CapabilitiesEngines local = enginesEntry.getValue();

                ArrayList<String> customMustMatch = new ArrayList<>(breakAndUppercaseString(local.getMatchModeOverride()));
                // Null or blank override strings yield no tokens, so such engines add nothing to
                // the map.
                if(customMustMatch.isEmpty()) {
                    continue;
                }

                // Only flags whose token appears are set; for example "street, postcode" sets
                // street name and post code 1 matching and leaves the others unset.
                GeocodeMatchFields mustMatch = new GeocodeMatchFields();
                if(customMustMatch.contains(MUST_MATCH_INPUT)) {
                    mustMatch.setMatchOnInputFields(true);
                }
                if(customMustMatch.contains(MUST_MATCH_NUMBER)) {
                    mustMatch.setMatchOnAddressNumber(true);
                }
                if(customMustMatch.contains(MUST_MATCH_STREET)) {
                    mustMatch.setMatchOnStreetName(true);
                }
                if(customMustMatch.contains(MUST_MATCH_POSTCODE)) {
                    mustMatch.setMatchOnPostCode1(true);
                }
                if(customMustMatch.contains(MUST_MATCH_AREA1)) {
                    mustMatch.setMatchOnAreaName1(true);
                }
                if(customMustMatch.contains(MUST_MATCH_AREA2)) {
                    mustMatch.setMatchOnAreaName2(true);
                }
                if(customMustMatch.contains(MUST_MATCH_AREA3)) {
                    mustMatch.setMatchOnAreaName3(true);
                }
                if(customMustMatch.contains(MUST_MATCH_AREA4)) {
                    mustMatch.setMatchOnAreaName4(true);
                }

                ArrayList<String> localCountryList = new ArrayList<>(breakAndUppercaseString(local.getSupportedCountries()));

                for(String country : localCountryList) {
                    // Keys are upper-cased country codes, which is what getCustomMatching
                    // upper-cases its argument to find.
                    matchingMap.put(country.toUpperCase(), mustMatch);
                }
            }
        }

        return matchingMap;
    }

    /**
     * Returns a one-element list: a single support level over the given countries, with its data
     * level taken from the dictionaries.
     */
    List<SupportLevelDescriptor> noCustomDescriptors(List<String> localCountryList, Map<String, List<Dictionary>> dictionaryMap) {
        List<SupportLevelDescriptor> descriptors = new ArrayList<>();
        SupportLevelDescriptor descriptor = new SupportLevel();
        descriptor.setCountries(localCountryList);
        determineDataSupportLevel(descriptor, dictionaryMap);
        descriptors.add(descriptor);
        return descriptors;
    }

    /**
     * A null custom list means the engine has no custom values and yields the single plain
     * descriptor; a non-null but empty list, or one whose values never name the operation, yields
     * an empty list, which the caller treats as no support.
     */
    List<SupportLevelDescriptor> customDescriptors(List<CustomValue> custom, String operation, List<String> localCountryList, Map<String, List<Dictionary>> dictionaryMap) {
        List<SupportLevelDescriptor> descriptors = new ArrayList<>();
        if(custom != null) {
            for(CustomValue customValue : custom) {

                // The operation was already lower-cased by buildSupportLevelDescriptors, so this
                // match ignores case only because of that caller.
                List<String> operations = breakAndLowercaseString(customValue.getOperations());
                if(!operations.contains(operation)) {
                    continue;
                }

                SupportLevelDescriptor sld = new SupportLevel();
                // Each matching custom value becomes its own descriptor that names its base object
                // and shares the engine's country list.
                sld.setBaseObject(customValue.getBase());
                sld.setCountries(localCountryList);
                determineDataSupportLevel(sld, dictionaryMap);

                List<com.pb.geocoding.config.manager.model.InputParam> inputs = customValue.getInputParam();
                List<InputParam> optionalInputs = new ArrayList<>();
                List<InputParam> requiredInputs = new ArrayList<>();
                List<OutputParam> outputParams = new ArrayList<>();
                if(inputs != null) {
                    for(com.pb.geocoding.config.manager.model.InputParam input : inputs) {
                        InputParam ip = buildInputParamFromElement(input);
                        String optional = (input.getOptional());
                        // As with base inputs, only "true" in any case marks an input optional; a
                        // missing flag makes it required.
                        if(optional != null && "true".equalsIgnoreCase(optional)) {
                            optionalInputs.add(ip);
                        }
                        else {
                            requiredInputs.add(ip);
                        }
                    }
                    // Updated lists are set only when non-empty, so a custom value with no
                    // optional or no required inputs leaves that side of the descriptor untouched.
                    if(!optionalInputs.isEmpty()) {
                        sld.setUpdatedOptionalInput(optionalInputs);
                    }
                    if(!requiredInputs.isEmpty()) {
                        sld.setUpdatedRequiredInput(requiredInputs);
                    }
                }


                List<com.pb.geocoding.config.manager.model.OutputParam> outputs = customValue.getOutputParam();
                if(outputs != null) {
                    for(com.pb.geocoding.config.manager.model.OutputParam output : outputs) {
                        outputParams.add(buildOutputParamFromElement(output));
                    }
                    if(!outputParams.isEmpty()) {
                        // Every custom output is recorded as updated optional output; no required
                        // output list is built.
                        sld.setUpdatedOptionalOutput(outputParams);
                    }
                }
                descriptors.add(sld);
            }
        }
        else {
            descriptors = noCustomDescriptors(localCountryList, dictionaryMap);
        }
        return descriptors;
    }

    /**
     * determine data support level
     *
     * @param supportLevelDescriptor
     *            SLD to complete
     * @param dictionaryMap
     *            Engines and their dictionary supported types
     */
    private void determineDataSupportLevel(SupportLevelDescriptor supportLevelDescriptor, Map<String, List<Dictionary>> dictionaryMap) {
        // Bits accumulate over every dictionary of every listed country, so one country with
        // POST_CODE_1 and STREET gives 1|4 = 5. Countries missing from dictionaryMap are skipped,
        // and if none are present the level is never set, leaving the descriptor's own default.
        // dictionaryMap must not be null, since containsKey is called on it.
        int dataHash = 0;
        for(String country : supportLevelDescriptor.getCountries()) {
            if(!dictionaryMap.containsKey(country)) {
                continue;
            }
            for(Dictionary dictionary : dictionaryMap.get(country)) {
                for(CountrySupport support : dictionary.getCountrySupportInformation()) {
                    for(DataType type : support.getSupportedDataTypes()) {
                        switch(type) {
                            case POINT:
                                dataHash |= 8;
                                break;
                            case POST_CODE_1:
                            case POST_CODE_2:
                                dataHash |= 1;
                                break;
                            case AREA_NAME_1:
                            case AREA_NAME_2:
                            case AREA_NAME_3:
                            case AREA_NAME_4:
                                dataHash |= 2;
                                break;
                            // STREET falls through into default, which only breaks, so the result
                            // equals an explicit break.
                            case STREET:
                                dataHash |= 4;
                            default:
                                break;
                        }
                        // Written after every type so the descriptor holds the bits seen so far,
                        // including when the method returns early.
                        supportLevelDescriptor.setSupportedDataLevel(dataHash);
                        //we can bail out.  The data type should never exceed 15 (1111) bit field
                        if(dataHash == COMPLETE_DATA_TYPES) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the output parameters for the Operation; none are built from the node.
     *
     * @param node
     * @return
     */
    List<OutputParam> getOutputParamsFromNode(Operation node) {
        // Returns a new empty list regardless of the node.
        return new ArrayList<>();
    }

    /**
     * Build an OutputParameter from the configuration node
     *
     * @param node
     * @return
     */
    OutputParam getOutputParamFromNode(com.pb.geocoding.config.manager.model.OutputParam node) {
        // A null node gives null; otherwise name, type and description are copied.
        if(node == null) {
            return null;
        }
        OutputParam outputParam = new OutputParameter();
        outputParam.setName(node.getName());
        outputParam.setType(node.getType());
        outputParam.setDescription(node.getDescription());
        return outputParam;
    }

    /**
     * Extracts InputParamWrapper objects from the configuration node
     * provided as a parameter.
     *
     * @param node
     * @return
     */
    List<InputParamWrapper> getInputParamWrappersFromNode(Operation node) {
        // An operation with no input parameters yields an empty list rather than null.
        List<InputParamWrapper> inputParams = new ArrayList<>();
        if(node.getInputParam() != null) {
            for(com.pb.geocoding.config.manager.model.InputParam inputParamNode : node.getInputParam()) {
                inputParams.add(getInputParamWrapperFromNode(inputParamNode));
            }
        }
        return inputParams;
    }

    /**
     * Extracts InputParamWrapper object from the configuration node
     * provided as a parameter.
     *
     * @param node
     * @return
     */
    InputParamWrapper getInputParamWrapperFromNode(com.pb.geocoding.config.manager.model.InputParam node) {
        // Boolean.valueOf treats null and any text other than a case-insensitive true as false.
        return new InputParamWrapper(getInputParamFromNode(node), Boolean.valueOf(node.getOptional()));
    }

    /**
     * Build an InputParameter from configuration node.
     *
     * @param node
     * @return
     */
    private InputParam getInputParamFromNode(com.pb.geocoding.config.manager.model.InputParam node) {
        // A null node gives null. For one-of types the allowed values are lower-cased here, so
        // each pair holds the same lower-case text as value and description.
        if(node == null) {
            return null;
        }
        InputParam inputParam = new InputParameter();
        inputParam.setName(node.getName());
        inputParam.setType((node.getType()));
        inputParam.setDescription((node.getDescription()));
        inputParam.setDefaultValue((node.getDefval()));
        inputParam.setLowBoundary((node.getLowval()));
        inputParam.setHighBoundary((node.getHighval()));

        if(ONEOF.equalsIgnoreCase(inputParam.getType())) {
            List<Pair<String, String>> allowed = new ArrayList<>();
            List<String> list = breakAndLowercaseString(node.getAllowedValues());
            for(String str : list) {
                allowed.add(new Pair<String, String>(str, str));
            }
            inputParam.setAllowedValuesWithDescriptions(allowed);
        }
        return inputParam;
    }


    /**
     * Build an InputParameter from configuration element.
     *
     * @param element
     * @return
     */
    private InputParam buildInputParamFromElement(com.pb.geocoding.config.manager.model.InputParam element) {
        // Same copy as getInputParamFromNode except that allowed values are upper-cased, so base
        // operations and custom descriptors present one-of choices in different case.
        InputParam inputParam = new InputParameter();
        inputParam.setName(element.getName());
        inputParam.setType((element.getType()));
        inputParam.setDescription((element.getDescription()));
        inputParam.setDefaultValue((element.getDefval()));
        inputParam.setLowBoundary((element.getLowval()));
        inputParam.setHighBoundary((element.getHighval()));

        if(ONEOF.equalsIgnoreCase(inputParam.getType())) {
            List<Pair<String, String>> allowed = new ArrayList<>();
            List<String> values = breakAndUppercaseString(element.getAllowedValues());
            for(String value : values) {
                String txt = value.trim();
                allowed.add(new Pair<String, String>(txt, txt));
            }
            inputParam.setAllowedValuesWithDescriptions(allowed);
        }
        return inputParam;
    }

    /**
     * Build an OutputParameter from configuration element.
     *
     * @param element
     * @return
     */
    private OutputParam buildOutputParamFromElement(com.pb.geocoding.config.manager.model.OutputParam element) {
        // Copies only name, type and description.
        OutputParam outputParam = new OutputParameter();
        outputParam.setName(element.getName());
        outputParam.setType(element.getType());
        outputParam.setDescription(element.getDescription());

        return outputParam;
    }

    /**
     * Takes a comma separated string, splits, and returns upper cased list
     *
     * @param str
     *            string to break up and upper case
     * @return list of broken up strings
     */
    private List<String> breakAndUppercaseString(String str) {
        // Comma and space each act as separators and runs of them produce no empty tokens, so "
        // a,,b " gives [A, B]; null gives an empty list. Upper-casing uses the default locale.
        ArrayList<String> list = new ArrayList<>();
        if(str == null) {
            return list;
        }
        StringTokenizer pieces = new StringTokenizer(str, ", ");
        while(pieces.hasMoreTokens()) {
            list.add(pieces.nextToken().toUpperCase());
        }
        return list;
    }

    /**
     * Takes a comma separated string, splits, and returns lower cased list
     *
     * @param str
     *            string to break up and lower case
     * @return list of broken up strings
     */
    private List<String> breakAndLowercaseString(String str) {
        // Same splitting as breakAndUppercaseString but lower-cased; null yields an empty list,
        // which callers treat as no operations or no values.
        ArrayList<String> list = new ArrayList<>();
        if(str == null) {
            return list;
        }
        StringTokenizer pieces = new StringTokenizer(str, ", ");
        while(pieces.hasMoreTokens()) {
            list.add(pieces.nextToken().toLowerCase());
        }
        return list;
    }

    /**
     * Get supported operation based on filters
     *
     * @param country
     *            Country for which operations need to be returned
     * @param operation
     *            Operation to match against
     * @return Returns list of operations
     */
    public List<com.mapinfo.geocode.api.Operation> getSupportedOperations(String country, String operation, Map<String, List<Dictionary>> dictionaryMap) {
        // if the configuration is not null, then get a list of supported operations
        if(this.serviceConfiguration != null) {
            // Rebuilds every filter from the stored engine map with this call's dictionaryMap,
            // replacing the earlier result; without a loaded configuration the old list, possibly
            // null, is used.
            this.allOperationsByCountry = this.getSupportedOperationFromNode(this.localGeocoders, dictionaryMap);
        }
        // filter the list of all operations by country
        List<com.mapinfo.geocode.api.Operation> operationList = filterByCountry(country, this.allOperationsByCountry);
        // filter the list of operations filtered by country by operation
        operationList = filterByOperation(operation, operationList);
        return operationList;
    }

    /**
     * Returns country specific filtered list
     *
     * @param country
     *            Filter based on country specific
     * @param allOperationsByCountry
     *            list of all operations with their country relation
     * @return filtered list specific to country
     */
    private List<com.mapinfo.geocode.api.Operation> filterByCountry(String country, List<OperationFilter> allOperationsByCountry) {
        // return value
        List<com.mapinfo.geocode.api.Operation> local = new ArrayList<>();
        // check for null return immediately
        if(allOperationsByCountry == null) {
            return local;
        }
        // A given country matches filters for that country ignoring case, both custom and
        // non-custom; with a null or empty country the result is every custom filter plus the base
        // "XXX" filters, and non-custom country filters are left out.
        if(country != null && !country.isEmpty()) {
            for(OperationFilter filter : allOperationsByCountry) {
                if(filter.getCountry().equalsIgnoreCase(country)) {
                    local.add(filter.getOperation());
                }
            }
        }
        else {
            for(OperationFilter filter : allOperationsByCountry) {
                // Compared case-sensitively with the upper-case base code, which is how
                // buildSupportLevelDescriptors stores it.
                if(filter.isCustom() || filter.getCountry().equals(BASE_COUNTRY)) {
                    local.add(filter.getOperation());
                }
            }
        }

        return local;
    }

    /**
     * Returns filtered operations which match the operation
     *
     * @param operation
     *            name of the operation
     * @param operationList
     *            filtered list of operations to begin with
     * @return Filters on Operation name and returns result
     */
    private List<com.mapinfo.geocode.api.Operation> filterByOperation(String operation, List<com.mapinfo.geocode.api.Operation> operationList) {
        // check for null or empty
        if(operation != null && !operation.isEmpty()) {
            // Names match ignoring case, so "Abc" and "abc" select the same operations; a null
            // input list gives an empty result.
            List<com.mapinfo.geocode.api.Operation> local = new ArrayList<>();
            if(operationList != null) {
                for(com.mapinfo.geocode.api.Operation localOperation : operationList) {
                    if(localOperation.getName().equalsIgnoreCase(operation)) {
                        local.add(localOperation);
                    }
                }
            }
            return local;
        }

        // must have been empty or null so return the input
        return operationList;
    }

    /**
     * get engines by country
     *
     * @param country
     *            Country specific matches
     * @return list of engines
     */
    public List<GeocodeEngine> getEngines(String country) {
        List<GeocodeEngine> local = new ArrayList<>();
        // An empty or null country returns the internal engines list itself, so changes made by
        // the caller affect this configuration.
        if(StringUtils.isEmpty(country)) {
            local = this.engines;
        }
        else {
            // Engines are scanned in order: engines listing the country only as a supported
            // country are added as trimmed clones, and the first engine whose primary country
            // matches is added unchanged and ends the search, so later engines are never examined.
            for(GeocodeEngine engine : engines) {
                if(engine.getPrimaryCountry().equalsIgnoreCase(country)) {
                    local.add(engine);
                    return local;
                }
                else {
                    for(String localCountry : engine.getSupportedCountries()) {
                        if(localCountry.equalsIgnoreCase(country)) {
                            // SerializationUtils.clone makes a deep copy through Java
                            // serialization, so trimming the clone's country list below does not
                            // change the shared engine.
                            GeocodeEngine localEngine = SerializationUtils.clone(engine);
                            // this deals with removing unneeded generated matches
                            Iterator<String> countryItr = localEngine.getSupportedCountries().iterator();
                            // Leaves only the requested country, so an engine supporting USA and
                            // CAN requested for CAN yields a clone listing only CAN; the
                            // supported-country list must allow removal through its iterator.
                            while(countryItr.hasNext()) {
                                if(!countryItr.next().equalsIgnoreCase(country)) {
                                    countryItr.remove();
                                }
                            }
                            local.add(localEngine);
                            // Stops checking this engine's countries after the first match, so
                            // each engine is cloned at most once.
                            break;
                        }
                    }
                }
            }
        }
        return local;
    }

    /**
     * Returns the primary country of the engine supporting the given country,
     * or the country itself when no engine lists it as a secondary country.
     */
    public String getPrimaryCountry(String country) {
        // The first engine in list order that either has the country as primary or lists it as
        // supported decides the answer: a primary match keeps the input, a supported-country match
        // returns that engine's primary country, and a null or empty input is returned as is.
        String local = country;

        if(!StringUtils.isEmpty(country) && engines != null) {
            for(GeocodeEngine engine : engines) {
                if(engine.getPrimaryCountry().equalsIgnoreCase(country)) {
                    local = country;
                    break;
                }
                else {
                    for(String localCountry : engine.getSupportedCountries()) {
                        if(localCountry.equalsIgnoreCase(country)) {
                            local = engine.getPrimaryCountry();
                            return local;
                        }
                    }
                }
            }
        }
        return local;
    }


    /**
     * updates the supplied custom object list
     *
     * @param customObjectList
     * @param defaultPrefs
     */
    void updateCustomObjectsFromPreferences(List<CustomObject> customObjectList, Preferences defaultPrefs) {
        // Only objects named exactly preferences, ReturnFieldsDescriptor or FieldsMatching are
        // updated; the loop stops once all three names have been seen, so an object with a
        // repeated name appearing after that point is not updated.
        boolean foundPrefs = false;
        boolean foundRFD = false;
        boolean foundMF = false;
        for(CustomObject customObject : customObjectList) {
            String name = customObject.getName();
            if("preferences".equals(name)) {
                foundPrefs = true;
            }
            else if("ReturnFieldsDescriptor".equals(name)) {
                foundRFD = true;
            }
            else if("FieldsMatching".equals(name)) {
                foundMF = true;
            }
            else {
                continue;
            }
            for(CustomObjectMember member : customObject.getMembers()) {
                StringBuilder stringBuilder = new StringBuilder(".");
                stringBuilder.append(member.getName());
                // Preference keys are the member name with a leading dot, so a member named abc is
                // looked up as ".abc".
                String defString = OverridablePreferences.getValueAsString(defaultPrefs, stringBuilder.toString());
                if(defString != null) {
                    // Only non-null values replace the default; a member that receives a value
                    // must have an input parameter, since its input is dereferenced.
                    member.getInput().setDefaultValue(defString);
                }
            }
            if(foundMF && foundPrefs && foundRFD) {
                break;
            }
        }
    }

    /**
     * Same as getEngines(null): returns the internal engine list, not a copy.
     */
    public List<GeocodeEngine> getEngines() {
        return getEngines(null);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    /**
     * Returns the live list, so changes by the caller are visible to this configuration.
     */
    public List<CustomObject> getCustomObjects() {
        return customObjects;
    }

    public List<String> getSupportedCountries() {
        // Builds a fresh list on each call; its order follows the HashSet and is not stable, and
        // it includes countries whose keys produced no filter.
        List<String> local = new ArrayList<>();
        local.addAll(supportedCountries);
        // need to remove the bogus base country
        local.remove(BASE_COUNTRY);
        return local;
    }

    public FieldsMatching getCustomMatching(String country) {
        // Upper-cases the country so lookups ignore case; a null country or one without an
        // override gives null. Relies on the constructor having built the map.
        return country == null ? null : customMatchingMap.get(country.toUpperCase());
    }

    /**
     * Wrapper class to hold InputParam objects and a boolean indicating
     * if the parameter is optional.
     */
    private static class InputParamWrapper {
        final InputParam inputParam;
        final boolean isOptional;

        public InputParamWrapper(InputParam inputParam, boolean isOptional) {
            this.inputParam = inputParam;
            this.isOptional = isOptional;
        }
    }

    /**
     * simple filter
     */
    public static class OperationFilter {
        /**
         * True when the operation came from an engine with custom values, meaning its descriptor
         * key ended in 1.
         */
        private boolean custom;
        /**
         * Three-letter country code, or "XXX" for the base entry.
         */
        private String country;
        private com.mapinfo.geocode.api.Operation operation;

        public OperationFilter(String country, boolean custom, com.mapinfo.geocode.api.Operation operation) {
            this.country = country;
            this.custom = custom;
            // Stores a copy so the builder can go on changing its own operation for the next
            // descriptor key.
            this.operation = newInstance(operation);
        }

        /**
         * Copies the five fields one by one into a new GeocodeOperation; each list handed to the
         * new operation is the one the original currently holds.
         */
        private com.mapinfo.geocode.api.Operation newInstance(com.mapinfo.geocode.api.Operation operation) {
            com.mapinfo.geocode.api.Operation local = new GeocodeOperation();
            local.setRequiredInput(operation.getRequiredInput());
            local.setLevelsOfSupport(operation.getLevelsOfSupport());
            local.setName(operation.getName());
            local.setOptionalInput(operation.getOptionalInput());
            local.setOutput(operation.getOutput());
            return local;
        }

        public String getCountry() {
            return country;
        }

        public boolean isCustom() {
            return custom;
        }

        public com.mapinfo.geocode.api.Operation getOperation() {
            return operation;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).append("custom", custom).append("country", country).append("operation", operation).toString();
        }
    }
}
