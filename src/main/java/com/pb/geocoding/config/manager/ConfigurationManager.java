package com.pb.geocoding.config.manager;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.geocoding.country.CountryNames;
import com.geocoding.country.CountryResolver;
import com.mapinfo.geocode.CountrySupport;
import com.pb.geocode.DictionaryLanguage;
import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocoderDictionary;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.DataType;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeEngine;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.CharacterSets;
import com.pb.geocode.CharsetCountries;
import com.pb.geocode.GeocodeConfiguration;
import com.pb.geocode.GeocodingEngine;
import com.pb.geocode.util.ApplicationConfiguration;
import com.pb.geocode.util.CommonFileUtils;
import com.pb.geocoding.config.api.GeocodingConfiguration;
import com.pb.geocoding.config.manager.model.CapabilitiesEngines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.commons.configuration.tree.DefaultConfigurationNode;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager implements AutoCloseable {

    private static final AtomicBoolean initDone = new AtomicBoolean(false);

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationManager.class);
    private final AtomicBoolean initCharsetCountries = new AtomicBoolean(false);

    GeocodeConfiguration geocodeConfiguration;
    List<Dictionary> usaDictionaries = new ArrayList<>();
    GeocodingConfiguration geocodingConfiguration;
    private static final String NO_INFORMATION_AVAILABLE = "no information available";
    private DataManagerSettingsMapper dataManagerSettingsMapper; // wrapper object associated with data manager configuration
    private Map<String, List<Dictionary>> countryToDictionaryMap; // dictionary list by country
    private Map<String, CapabilitiesEngines> localCapabilityElements; // capabilities file configuration
    private IOException setupException = null;
    private CountryResolver countryResolver;
    private String charsetCountriesString;
    private Map<String, DictionaryLanguage> dictionaryLanguageMap;// primary language(s) by country
    private ApplicationConfiguration applicationConfiguration;
    private Map<String, List<Dictionary>> myDictMap = new HashMap<>();// cache for dictionaries
    private Preferences preferences;
    
    public static final String NAME = "name";
    public static final String VINTAGE = "vintage";
    public static final String VERSION = "version";
    public static final String PROVIDER = "provider";
    public static final String REGION = "region";
    public static final String PRODUCT_CODE = "productCode";
    public static final String DESCRIPTION = "description";

    public static final String SUPPORTED_COUNTRIES = "supportedCountries";
    public static final String SUPPORTED_DICTIONARIES = "supportedDictionaries";
    public static final String PRIMARY_COUNTRY = "primaryCountry";
    public static final String PRIMARY_LANGUAGE = "primaryLanguage";
    public static final String GEOCODING_ENGINES = "geocodingEngines";
    public static final String GEOCODING_ENGINE = "geocodingEngine";
    public static final String DATA_TYPE ="dataType";


    public ConfigurationManager(ApplicationConfiguration configuration, GeocodingConfiguration geocodingConfiguration) throws GeocodingException {
        this(configuration, geocodingConfiguration, buildMapper(geocodingConfiguration), null);
    }

    /**
     * Builds the data manager settings mapper of the given configuration.
     */
    private static DataManagerSettingsMapper buildMapper(GeocodingConfiguration geocodingConfiguration) {
        DataManagerSettingsMapper mapper = new DataManagerSettingsMapper();
        mapper.init(geocodingConfiguration);
        return mapper;
    }


    /**
     * @param applicationConfiguration internal geocode configuration
     * @param geocodingConfiguration external geocoding configuration
     * @param mapper country data manager configuration mapper. these are the actual maps.
     */
    public ConfigurationManager(ApplicationConfiguration applicationConfiguration,
                                GeocodingConfiguration geocodingConfiguration, DataManagerSettingsMapper mapper,
                                Preferences preferences) throws GeocodingException {
        // The mapper must be assigned before initCapabilities, which reads its country properties
        // whenever dictionaries are collected. geocodeConfiguration is built last, from the
        // capabilities just read and the dictionary cache map instance.
        this.applicationConfiguration = applicationConfiguration;
        this.dataManagerSettingsMapper = mapper;
        this.preferences = preferences;
        this.geocodingConfiguration = geocodingConfiguration;
        this.countryResolver = new CountryResolver(geocodingConfiguration);
        initCapabilities();
        charsetCountriesString = loadCharsetCountriesAsString();
        geocodeConfiguration = new GeocodeConfiguration(this.applicationConfiguration, this.preferences,
                localCapabilityElements, myDictMap);
    }

    /**
     * Processes description from dictionary of the form [data provider].[region].[product code].[country].[vintage]
     * Information is extracted from the description when possible and set on the dictionary. The form can be either
     * [data provider]_[region]_[product code]_[country]_[vintage] or
     * [data provider].[region].[product code].[country].[vintage]
     *
     * @param dict                 the dictionary
     * @param desc                 the dictionary description
     * @param countryCode          country code
     * @param supplementalCountries optional list of additional supported countries
     */
    private static void processDictionarySearchOrderDescription(Dictionary dict, String desc, String countryCode, String supplementalCountries) {
        // A null description leaves the dictionary untouched apart from its path.
        if(desc == null) {
            return;
        }
        dict.setRepositoryName(desc);
        dict.setDescription(desc);
        int idx = desc.lastIndexOf('.');
        if (idx > 0) {
            StringBuilder stringBuilder = new StringBuilder(desc);
            // Only the last dot becomes a separator, so parts are split on underscores. For
            // example, "a_b_c_FRA_June.2010" becomes a, b, c, FRA, June and 2010: the vintage is
            // "June.2010" and the source is "c_FRA". A description separated only by dots yields
            // fewer than four parts and returns here.
            stringBuilder.setCharAt(idx, '_'); // last dot is replaced with a _
            desc = stringBuilder.toString();
        }
        String[] parts = desc.split("_");
        // With fewer than four parts, only the description and repository name set above are kept.
        if (parts.length < 4) {
            return;  // invalid format; leave dictionary members unset.
        }
        StringBuilder sb = new StringBuilder(parts[parts.length - 2]);
        sb.append('.');
        sb.append(parts[parts.length - 1]);
        dict.setVintage(sb.toString());// last two parts is vintage, e.g. June.2010
        String country = countryCode; // primary country associated with the dictionary
        // The capabilities list of supported countries takes precedence over the single primary
        // country.
        if(supplementalCountries != null){ // supported countries from the capabilities file
            country = supplementalCountries;
        }
        CountrySupport cs = buildCountrySupportWithCountryList(country, countryCode);
        // The lowercased description is used for the point-dictionary guess, after its last dot
        // has been replaced.
        cs.setSupportedDataTypes(getDictionaryDataTypesFromDirectory(
                dict.getPath(), countryCode, null, desc.toLowerCase()));
        dict.setCountrySupportInformation(buildCountrySupportSet(cs));
        sb.setLength(0);
        // The first two parts and the last two parts are skipped; everything between them is
        // joined with underscores. Nothing is set when no middle parts remain.
        for (int i = 2; i < parts.length - 2; i++) { // parts between the first two and the last two form the data source
            if (sb.length() != 0) {
                sb.append('_');
            }
            sb.append(parts[i]);
        }
        if (sb.length() > 0) {
            dict.setSource(sb.toString());
        }
    }

    /**
     * Creates and populates a CountrySupport instance.
     *
     * @param countries  A comma separated list of countries or null.
     * @param country    The primary country in ISO3 format.
     * @return           A new CountrySupport object that contains the countries
     *                      in the configuration (if present) or just the passed
     *                      in country.
     */
    private static CountrySupport buildCountrySupportWithCountryList(String countries, String country) {
        CountrySupport cs = new CountrySupport();
        if (countries != null) {
            // Commas and spaces both delimit, so "FRA, MCO" gives {FRA, MCO}, and empty tokens are
            // dropped.
            StringTokenizer st = new StringTokenizer(countries, ", ");
            Set<String> countrySet = new HashSet<String>(st.countTokens());
            while(st.hasMoreTokens()) {
                countrySet.add(st.nextToken());
            }
            cs.setSupportedCountries(countrySet);
        }else{
            // Without a list, the set holds only the given country, even when that country is
            // null.
            Set<String> countrySet = new HashSet<String>(1);
            countrySet.add(country);
            cs.setSupportedCountries(countrySet);
        }
        return cs;
    }

    /**
     * Builds a set of country supports
     * @param countrySupport the single country support to wrap
     * @return a set containing the given country support
     */
    private static Set<CountrySupport> buildCountrySupportSet(CountrySupport countrySupport) {
        Set<CountrySupport> countrySupports = new HashSet<CountrySupport>(1);
        countrySupports.add(countrySupport);
        return countrySupports;
    }

    /**
     * Builds a geocode engine description for each locally configured capabilities entry.
     *
     * @param localCapabilities data structure holding 0 or N capabilities files.
     */
    public static List<GeocodeEngine> collectAllEngines(final Map<String, CapabilitiesEngines> localCapabilities) {
        ArrayList<GeocodeEngine> engines = new ArrayList<>();
        if (localCapabilities != null) {
            for (Map.Entry<String, CapabilitiesEngines> entry : localCapabilities.entrySet()) {
                CapabilitiesEngines capabilitiesEngines = entry.getValue();
                // One engine is built per capabilities entry, and there is one entry per primary
                // country.
                GeocodingEngine engine = new GeocodingEngine();
                engine.setName(capabilitiesEngines.getName());
                engine.setVintage(capabilitiesEngines.getVintage());
                engine.setVersion(capabilitiesEngines.getVersion());
                engine.setPrimaryCountry(capabilitiesEngines.getPrimaryCountry());
                engine.setSupportedCountries(breakString(capabilitiesEngines.getSupportedCountries()));
                engine.setDictionaryOrdering(breakString(capabilitiesEngines.getSupportedDictionaries()));
                engines.add(engine);
            }
        }
        return engines;
    }

    /**
     * Splits a string containing comma delimited strings into a list of strings.
     * @param str The string with comma delimited strings.
     * @return List of strings. Empty list if source string is null.
     */
    private static List<String> breakString(String str) {
        List<String> list = new ArrayList<String>();
        if (str == null)
            return list;
        // Pieces are not trimmed, so "FRA, MCO" gives "FRA" and " MCO". Trailing empty pieces are
        // dropped by split.
        String[] pieces = str.split(",");
        for (String piece : pieces) {
            list.add(piece);
        }
        return list;
    }

    /**
     * Builds a configuration node describing a geocoding engine from a capabilities entry.
     */
    private static ConfigurationNode buildEngineDescription(CapabilitiesEngines element) {
        ConfigurationNode engineElement = new DefaultConfigurationNode(GEOCODING_ENGINE);
        addString(engineElement, NAME, element.getName());
        addString(engineElement, VINTAGE, element.getVintage());
        addString(engineElement, VERSION, element.getVersion());
        addString(engineElement, PRIMARY_COUNTRY, element.getPrimaryCountry());
        addString(engineElement, SUPPORTED_COUNTRIES, element.getSupportedCountries());
        addString(engineElement, SUPPORTED_DICTIONARIES, element.getSupportedDictionaries());
        return engineElement;
    }

    /**
     * Adds a child node with the given value, skipping null or empty values.
     */
    private static void addString(ConfigurationNode base, String key, String value) {
        // Null and empty values add no child node.
        if (value != null && !value.isEmpty()) {
            ConfigurationNode element = new DefaultConfigurationNode(key);
            element.setValue(value);
            base.addChild(element);
        }
    }

  
    /**
     * Converts locally configured files into in-memory structure.
     *
     * @throws GeocodingException runtime issues.
     */
    public void initCapabilities()
            throws GeocodingException {
        try {
            localCapabilityElements = readLocalCapabilitiesFiles();
        } catch (IOException ex) {
            throw new GeocodingException(ex.getMessage(), ExceptionCode.INVALID_CONFIGURATION, ex);
        }
        // Must be created before collectAllDictionaryInfo runs, because buildDictionary adds
        // primary languages to this map while the dictionaries are built.
        dictionaryLanguageMap = new HashMap<String, DictionaryLanguage>();
        // The outer map is read-only. Its lists and dictionaries are not wrapped.
        countryToDictionaryMap = Collections.unmodifiableMap(collectAllDictionaryInfo());
    }

    public Map<String, CapabilitiesEngines> collectAllLocalCapabilitiesFiles()throws IOException{
        if (setupException != null) {
            throw setupException;
        }
        return localCapabilityElements;
    }

    private Map<String, CapabilitiesEngines> readLocalCapabilitiesFiles() throws IOException {
        Map<String, CapabilitiesEngines> elementMap = new HashMap<>();
        // Without a config location, no capabilities are read at all, including from dictionary
        // directories.
        if(applicationConfiguration != null && applicationConfiguration.getConfigLocation() != null) {
            getCapabilitiesFiles(elementMap, Paths.get(applicationConfiguration.getConfigLocation()));

            Map<String, Properties> map = dataManagerSettingsMapper.getCountryPropMap();
            for(Map.Entry<String, Properties> entry : map.entrySet()) {
                Properties properties = entry.getValue();
                int count = 1;
                // Same count rules as dictionary collection: a missing count means 1 and an
                // unparsable count means 0, so no directories are scanned.
                String countStr = properties.getProperty("DICTIONARY_COUNT");
                if(countStr != null) {
                    try {
                        count = Integer.parseInt(countStr);
                    }catch(NumberFormatException ex){
                        count = 0;
                    }
                }
                for(int i = 1; i <= count; i++) {
                    String dir = properties.getProperty("DICTIONARY_PATH" + i);
                    if(dir != null) {
                        // Capabilities files found in dictionary directories are keyed by primary
                        // country, so they replace entries read from the config location for the
                        // same country.
                        getCapabilitiesFiles(elementMap, Paths.get(dir));
                    }
                }
            }
            return elementMap;
        }
        return new HashMap<>();
    }



    /**
     * The dictionary list is built once and retained in the configuration manager.
     * Returns a copy of it in which every dictionary is copied as well.
     *
     * @return copy of the dictionaries by country
     */
    public Map<String, List<Dictionary>> getDictionaryMap() {
        // Both the map and each dictionary are copied, so callers cannot alter the retained lists
        // or their dictionaries.
        Map<String, List<Dictionary>> copyMap = new HashMap<>();
        for(Map.Entry<String, List<Dictionary>> entry : countryToDictionaryMap.entrySet()) {
            List<Dictionary> otherList = entry.getValue();
            List<Dictionary> myList = new ArrayList<>();
            for(Dictionary otherDict : otherList) {
                myList.add(new GeocoderDictionary(otherDict));
            }
            copyMap.put(entry.getKey(), myList);
        }

        return copyMap;
    }

    /**
     * Builds the dictionaries of each country from the capabilities files and the data manager settings.
     *
     * @return dictionaries by country
     */
    protected Map<String, List<Dictionary>> collectAllDictionaryInfo() {
        Map<String, String> countryMap = new HashMap<>();
        Set<String> localGeocodingEngines = new HashSet<>();
        if(localCapabilityElements != null && !localCapabilityElements.isEmpty()) {
            for (Map.Entry<String, CapabilitiesEngines> entry : localCapabilityElements.entrySet()) {
                CapabilitiesEngines engines = entry.getValue();
                String primary = engines.getPrimaryCountry();
                // USA is left out of the capabilities-derived countries, but it comes back through
                // the data manager keys below if it has settings there. It never gets a
                // supplemental country list.
                if ("USA".equals(primary))
                    continue;
                localGeocodingEngines.add(primary);
                String otherCountries = engines.getSupportedCountries();
                // A supplemental list is kept only when it names more than one country, meaning a
                // comma appears after the first character.
                if (otherCountries != null && otherCountries.indexOf(',') > 0) {
                    countryMap.put(primary, otherCountries);
                }
            }
        }
        // above builds list of the primary countries in each capabilities file

        localGeocodingEngines.addAll(dataManagerSettingsMapper.getCountryPropMap().keySet());

        Map<String, List<Dictionary>> masterMap = new HashMap<>();
        Map<String, Properties> map = dataManagerSettingsMapper.getCountryPropMap();
        for(String countryKey : localGeocodingEngines) {
            // Countries known only from a capabilities file, with no data manager settings,
            // produce no dictionaries.
            Properties properties = map.get(countryKey);
            if(properties == null)
                continue;
            int count = 1;
            // A missing DICTIONARY_COUNT means one dictionary. A non-numeric value means zero, and
            // the country is skipped.
            String countStr = properties.getProperty("DICTIONARY_COUNT");
            if(countStr != null) {
                try {
                    count = Integer.parseInt(countStr);
                }catch(NumberFormatException ex){
                    count = 0;
                }
            }
            if(count == 0)
                continue;
            List<Dictionary> dictionaryList = new ArrayList<>();
            for(int i = 1; i <= count; i++) {
                String dir = properties.getProperty("DICTIONARY_PATH" + i);
                // The index i is one-based and identifies the dictionary's DICTIONARY_PATH entry.
                Dictionary dictionary = buildDictionary(dir, countryKey, countryMap.get(countryKey), i);
                if(dictionary != null) {
                    dictionaryList.add(dictionary);
                }
            }
            // Countries left without any readable dictionary are omitted from the map.
            if(dictionaryList.size() > 0) {
                masterMap.put(countryKey, dictionaryList);
            }
        }

        return masterMap;
    }

    /**
     * Construct a internal dictionary object from the properties and country and supported countries (comma separated list of ISO3).
     * The supported countries is from the capabilities file.
     * This handles the case where there is no dictionarydesc.properties but only the old info file.
     *
     * @param path path to the dictionary
     * @param country country ISO code
     * @param supplementalCountries additional countries
     * @param sourceDictionary source dictionary
     * @return the dictionary, or null if its description could not be read
     */
    protected Dictionary buildDictionary(String path, String country, String supplementalCountries, int sourceDictionary) {
        Dictionary dictionary = new GeocoderDictionary();
        dictionary.setPath(path);
        // dictionarydesc.properties takes precedence over dictionarydesc.txt. If neither exists, a
        // placeholder description is used.
        Path dataPath = Paths.get(path).resolve("dictionarydesc.properties");
        try {
            if(Files.exists(dataPath)) {
                Properties properties = new Properties();
                try (BufferedReader reader = Files.newBufferedReader(dataPath, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }

                dictionary.setVintage(properties.getProperty(VINTAGE));
                dictionary.setSource(properties.getProperty(PROVIDER));
                dictionary.setRegion(properties.getProperty(REGION));
                dictionary.setProduct(properties.getProperty(PRODUCT_CODE));
                dictionary.setPath(path);

                // The primary country passed here is null, so a file without supportedCountries
                // produces a set holding a single null entry.
                CountrySupport countrySupport = buildCountrySupportWithCountryList(properties.getProperty(SUPPORTED_COUNTRIES), null);
                String description = properties.getProperty(DESCRIPTION);
                if(description != null){
                    // Only the lowercased copy is used for data type detection. The description
                    // and repository name keep their original case.
                    description = description.toLowerCase();
                }
                String dataType = properties.getProperty(DATA_TYPE);
                countrySupport.setSupportedDataTypes(getDictionaryDataTypesFromDirectory(path, country, dataType, description));
                dictionary.setCountrySupportInformation(buildCountrySupportSet(countrySupport));
                dictionary.setDescription(properties.getProperty(DESCRIPTION));
                dictionary.setRepositoryName(properties.getProperty(DESCRIPTION));

                String language = properties.getProperty(PRIMARY_LANGUAGE);
                if(language != null) {
                    DictionaryLanguage dictionaryLanguage;
                    if (dictionaryLanguageMap.containsKey(country)) {
                        dictionaryLanguage = dictionaryLanguageMap.get(country);
                    } else {
                        dictionaryLanguage = new DictionaryLanguage();
                    }
                    // Languages are keyed by the zero-based dictionary index as a string, so
                    // DICTIONARY_PATH3 is stored under "2". getPrimaryLanguage expects that same
                    // key.
                    dictionaryLanguage.addDictionaryLanguage(String.valueOf(sourceDictionary - 1), language);
                    dictionaryLanguageMap.put(country, dictionaryLanguage);
                }
                return dictionary;
            }

            // some countries only have info file, so recover that
            dataPath = Paths.get(path).resolve("dictionarydesc.txt");
            if (Files.exists(dataPath) && Files.isReadable(dataPath)) {
                String desc = null;
                try (BufferedReader reader = Files.newBufferedReader(dataPath, StandardCharsets.UTF_8)) {
                    // Only the first line is read. For an empty file the description is null, and
                    // the dictionary comes back with just its path set.
                    desc = reader.readLine();
                }
                
                processDictionarySearchOrderDescription(dictionary, desc, country, supplementalCountries);
                return dictionary;
            }

            // if we have nothing to go on make an "empty" object
            dictionary.setDescription(NO_INFORMATION_AVAILABLE);
            dictionary.setRepositoryName(NO_INFORMATION_AVAILABLE);
            return dictionary;
        } catch (IOException fnf) {
            // A read failure drops this dictionary only. The caller skips null results.
            return null;
        }

    }
    /**
     * Collect the capabilities files into the given collection. This will not throw an exception
     * just because the directory is not present.
     *
     * @param map the collection to add to.
     * @param dir the directory where the capability files live.
     * @throws IOException if a capabilities file cannot be read.
     */
    private void getCapabilitiesFiles(Map<String, CapabilitiesEngines> map, Path dir)
            throws IOException {
        File dataDir = dir.toFile();
        // listFiles returns null for a missing directory or a non-directory, so nothing is added
        // in that case.
        File[] capabilityFiles = dataDir.listFiles(CommonFileUtils.capabilitiesFileNameFilter);
        if(capabilityFiles != null) {
            for (File capabilityFile : capabilityFiles) {
                try {
                    XmlMapper mapper = new XmlMapper();
                    // Unknown XML elements are ignored, and empty strings are read as null
                    // objects.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
                    CapabilitiesEngines engines = mapper.readValue(capabilityFile, CapabilitiesEngines.class);
                    String primary = engines.getPrimaryCountry();
                    // A file is kept when its primary country, uppercased, is configured in the
                    // data manager. A file without a primary country, or read with no mapper, is
                    // always kept.
                    boolean skip = dataManagerSettingsMapper != null && primary != null && !dataManagerSettingsMapper.isCountryConfigured(primary.toUpperCase());
                    if(!skip) {
                        // Entries are keyed by primary country, so a later file replaces an
                        // earlier one for the same country. listFiles gives no ordering guarantee.
                        map.put(engines.getPrimaryCountry(), engines);
                    }
                } catch (IOException ioex) {
                    // One unreadable file aborts the whole scan. initCapabilities turns this into
                    // an INVALID_CONFIGURATION GeocodingException.
                    throw new IOException("cannot read capabilities file " + capabilityFile, ioex);
                }
            }
        }
    }

    public String getISO3CountryFromDatabase(String country) {
        return countryResolver.getCountry(Collections.singletonMap("country", country));
    }

    public boolean isISO3Valid(String country) {
        return countryResolver.isISO3Country(country);
    }

    public String getPrimaryLanguage(String country, String sourceDictionary) {
        String lang = null;
        try {
            DictionaryLanguage dictionaryLanguage = dictionaryLanguageMap.get(country);
            // Any failure, including an unknown country, yields null. sourceDictionary is the
            // zero-based index string used when languages were stored.
            lang = dictionaryLanguage.getDictionaryLanguage().get(sourceDictionary);
        } catch (Exception e) {
            // best effort
        }
        return lang;
    }
    
    /**
     * Returns a colon-seperated string of CharsetCountries objects that represent
     * the supportedCharsets.json.  Useful for passing these values back to client
     * applications.
     *
     * @return the serialized charset countries
     */
    public String getCharsetCountriesAsString() {
        return charsetCountriesString;
    }

    /**
     * Load and serialize the charset countries to a string as defined for client consumption.
     * Client may call getCharsetCountriesAsString()
     *
     * @return serialized representation of the text file content.
     */
    private String loadCharsetCountriesAsString(){
        Set<CharsetCountries> set = buildSupportedCharsets();
        StringBuilder sb = new StringBuilder();
        if(set != null) {
            for(CharsetCountries value : set) {
                // Each charset becomes its name, then each country followed by a space, then a
                // colon. For example, charset X with AAA and BBB gives "X AAA BBB :". The order
                // follows the set's iteration.
                sb.append(value.getName()).append(' ');
                for(String country : value.getCountries()) {
                    sb.append(country).append(' ');
                }
                sb.append(':');
            }
        }
        return sb.toString();
    }


    /**
     * Gets the Set of all Character Set Countries.
     */
    protected Set<CharsetCountries> buildSupportedCharsets() {
        Set<CharsetCountries> charsetCountriesSet = new HashSet<CharsetCountries>();
        ObjectMapper mapper = new ObjectMapper();

        // Without a config location, the classpath resource is not consulted either, and the set
        // stays empty.
        if(applicationConfiguration != null && applicationConfiguration.getConfigLocation() != null){
            Path path = Paths.get(applicationConfiguration.getConfigLocation() , "supportedCharsets.json");
            // A supportedCharsets.json in the config location takes precedence over the classpath
            // resource of the same name.
            try(InputStream inputStream = Files.exists(path) ? new FileInputStream(path.toFile()) :
                    ConfigurationManager.class.getResourceAsStream("/supportedCharsets.json")){
                if(inputStream == null) {
                    // This is caught below and only logged. A missing file, like any parse error,
                    // results in an empty set rather than a failure.
                    throw new GeocodingException(
                            String.format("Required resource missing %s", "supportedCharsets.json"), ExceptionCode.INVALID_CONFIGURATION);
                }
                try(InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)){
                    CharacterSets countries = mapper.readValue(inputStreamReader, CharacterSets.class);
                    charsetCountriesSet = countries.getCharsets();
                }
            } catch (JsonGenerationException e) {
                logger.error("An error occurred while reading country names", e);
            } catch (JsonMappingException e) {
                logger.error("An error occurred while reading country names", e);
            } catch (IOException e) {
                logger.error("An error occurred while reading country names", e);
            } catch (GeocodingException e) {
                logger.error("An error occurred while reading country names", e);
            }
        }

        return charsetCountriesSet;
    }


    /**
     * Takes the geocoder dictionaries of the country and updates them from our own info.
     *
     * @param country (primary) country ISO 3 char code
     * @param countryToDictionaryMap  geocoder dictionaries by country
     * @return dictionary records with updates, e.g. source, product etc.  empty list not null.
     */
    public List<Dictionary> getUpdatedDictionaries(String country,
                                                   final Map<String, List<Dictionary>> countryToDictionaryMap)
            throws GeocodingException {

        // The cache is keyed by the requested country, not its primary country. Empty results are
        // never cached, so they are rebuilt on every call.
        if(myDictMap.containsKey(country)){
            return myDictMap.get(country);
        }
        GeocodeConfiguration config = this.geocodeConfiguration;
        boolean countryFilter = false;
        String localCountry = country;
        if(config != null ){
            // Maps a sub-country to the primary country whose dictionaries cover it. When the two
            // differ, the result is narrowed to the requested country below.
            country = config.getPrimaryCountry(country);
            countryFilter = country != null && !country.equalsIgnoreCase(localCountry);
        }
        List<Dictionary> list = countryToDictionaryMap.get(country);
        // An unknown country produces an empty list, which enhance then processes as usual.
        if(list == null){
            list = new ArrayList<>();
        }
        for(Dictionary dictionary :list){// set supported countries!
            // This changes the caller's dictionary objects in place, not copies. Each dictionary
            // must carry at least one CountrySupport, and only the first one returned by the
            // iterator is updated.
            dictionary.getCountrySupportInformation().iterator().next().setSupportedCountries(dataManagerSettingsMapper.getCountries(country));
        }
        list = enhance(list, country, config);
        List<Dictionary> dictionaryList;
        if(countryFilter) {
            dictionaryList = filterSubSupportedCountry(localCountry, list);
        }else{
            dictionaryList = list;
        }
        if((dictionaryList != null) && (dictionaryList.size() > 0)) {
            myDictMap.put(localCountry, dictionaryList);
        }

        return dictionaryList;
    }

    /**
     * If not a USA dictionary some info is likely missing because its perhaps not in the geocoder, only in our local configuration.
     * @param dictionaryList dictionaries from the geocoder for the country
     * @param country primary country
     * @return list with any missing info supplemented by our local data. (may not be built by config manager)
     */
    protected List<Dictionary> enhance(final List<Dictionary> dictionaryList,
                                       final String country,
                                       final GeocodeConfiguration configuration
    ) {
        List<Dictionary> res = new ArrayList<>();
        // USA dictionaries are returned as given, without copying or local enrichment.
        if(dataManagerSettingsMapper.inCountry("USA", country)){
            return dictionaryList;
        }
        List<Dictionary> fromLocalConfig = countryToDictionaryMap.get(country);
        // Every matching local dictionary adds its own enriched copy, so one geocoder dictionary
        // can appear several times. A dictionary with no match is added once, unchanged.
        for(Dictionary fromGeocoder : dictionaryList) {
            boolean added = false;
            for(Dictionary configDictionary : fromLocalConfig) {
                final Dictionary dictionary = new GeocoderDictionary(fromGeocoder);
                // The repository name defaults to the geocoder description and is replaced only
                // when the local entry has a non-empty one.
                dictionary.setRepositoryName(dictionary.getDescription());
                // check if similar descriptions
                if(dictionaryDescriptionsMatch(fromGeocoder.getDescription(), configDictionary.getDescription()) &&
                        configDictionary.getRepositoryName() != null) {
                    if(StringUtils.isNotEmpty(configDictionary.getProduct())){
                        dictionary.setProduct(configDictionary.getProduct());
                    }
                    if(StringUtils.isNotEmpty(configDictionary.getPath())){
                        dictionary.setPath(configDictionary.getPath());
                    }
                    if(StringUtils.isNotEmpty(configDictionary.getRegion())){
                        dictionary.setRegion(configDictionary.getRegion());
                    }
                    if(StringUtils.isNotEmpty(configDictionary.getSource())){
                        dictionary.setSource(configDictionary.getSource());
                    }
                    if(StringUtils.isNotEmpty(configDictionary.getRepositoryName())){
                        dictionary.setRepositoryName(configDictionary.getRepositoryName());
                    }
                    if(StringUtils.isNotEmpty(configDictionary.getVintage())){
                        dictionary.setVintage(configDictionary.getVintage());
                    }
                    if(configDictionary.getCountrySupportInformation() != null && configDictionary.getCountrySupportInformation().size() > 0){
                        dictionary.setCountrySupportInformation(configDictionary.getCountrySupportInformation())    ;
                    }
                    res.add(dictionary);
                    added = true;
                }
            }
            if(!added){
                res.add(new GeocoderDictionary(fromGeocoder));
            }
        }
        return res;
    }

    /**
     * The various places the same dictionary connote the description differently.
     * @param geocoderDesc description from the geocoder
     * @param fileDesc description from the local file
     * @return true if either description contains the other, ignoring case
     */
    protected boolean dictionaryDescriptionsMatch(String geocoderDesc, String fileDesc) {
        if(geocoderDesc == null){
            // Two missing descriptions count as a match.
            return fileDesc == null;
        }
        if(fileDesc == null){
            return false;// geo has desc, not file.
        }
        String geoUpper = geocoderDesc.toUpperCase();
        String fileUpper = fileDesc.toUpperCase();
        // The contains checks already cover the endsWith cases. The match is a case-insensitive
        // substring test in either direction, so "streets" matches "city streets", and an empty
        // description matches any non-null one.
        return fileUpper.endsWith(geoUpper) ||
                geoUpper.endsWith(fileUpper) ||
                fileUpper.contains(geoUpper) ||
                geoUpper.contains(fileUpper);
    }

    /**
     * Populate map with address fields. This is not part of the capabilities file, just handy facility.
     *
     * @param address the address, may be null
     * @return map of the non-empty address fields
     */
    public Map<String, String> addressToMap(Address address) {
        Map<String, String> addressMap = new HashMap<String, String>();
        // Only non-empty fields are added. A null address gives an empty map.
        if(address != null) {
            addIfNotEmpty("country", address.getCountry(), addressMap);
            addIfNotEmpty("mainAddressLine", address.getMainAddressLine(), addressMap);
            addIfNotEmpty("addressLastLine", address.getAddressLastLine(), addressMap);
            addIfNotEmpty("areaName1", address.getAreaName1(), addressMap);
            addIfNotEmpty("areaName2", address.getAreaName2(), addressMap);
            addIfNotEmpty("areaName3", address.getAreaName3(), addressMap);
            addIfNotEmpty("areaName4", address.getAreaName4(), addressMap);
            addIfNotEmpty("postCode1", address.getPostCode1(), addressMap);
        }
        return addressMap;
    }

    /**
     * Resolves the ISO3 code of the given country.
     *
     * @param country country name or code.
     * @return the resolved ISO3 code
     */
    public String getISO3Country(String country) {
        // singletonMap accepts a null value, so a null country is passed through to the resolver.
        return getISO3Country(Collections.singletonMap("country", country));//tolerate null
    }

    /**
     * Resolves the ISO3 country from address fields.
     *
     * @param addressMap raw map of fields carrying country, etc.
     * @return the resolved ISO3 code
     */
    public String getISO3Country(Map<String, String> addressMap) {
        return countryResolver.getCountry(addressMap);
    }

    public boolean isISO3Country(String country) {
        return countryResolver.isISO3Country(country);
    }

    private void addIfNotEmpty(String key, String value, Map<String, String> map) {
        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
            map.put(key, value);
        }
    }

    public String getCountryName(String country) {
        CountryNames countryNames = countryResolver.getCountryNames(country);
        if (countryNames != null) {
            return countryNames.getDisplayName();
        }
        // Falls back to the input when the resolver has no names for it.
        return country;
    }

    public Map<String, DictionaryLanguage> getDictionaryLanguageMap() {
        return dictionaryLanguageMap;
    }

    public GeocodeConfiguration getGeocodeConfiguration() {
        return geocodeConfiguration;
    }

    @Override
    public void close() throws Exception {
        // Releases the country resolver created in the constructor.
        if(countryResolver != null){
            countryResolver.close();
        }
    }

    protected static Set<DataType> getDictionaryDataTypesFromDirectory(String dir, String country, String dataType, String descLowerCase) {
        Set<DataType> types = new HashSet<DataType>();
        // Without a country, no data type can be inferred, and the directory is not scanned.
        if(country == null){
            return types;// no country code so can't be anything so just return
        }
        // XWG gets a fixed pair of types without looking at the directory, and never POINT or
        // STREET.
        if("XWG".equals(country)){
            types.add(DataType.AREA_NAME_3);
            types.add(DataType.POST_CODE_1);
            return types;
        }
        File dataDir = new File(dir);
        File[] files = dataDir.listFiles(CommonFileUtils.geographicFilenameFilter);
        if ((files != null) && (files.length > 0)) {
            types.add(DataType.AREA_NAME_3);
        }
        files = dataDir.listFiles(CommonFileUtils.postalFilenameFilter);
        if ((files != null) && (files.length > 0)) {
            types.add(DataType.POST_CODE_1);
        }
        // An explicit dataType is matched to the enum name ignoring case. An absent or unknown
        // value falls back to the point or street guess below.
        if(StringUtils.isNotEmpty(dataType)){
            DataType dataTypeTemp = null;
            if(EnumUtils.isValidEnum(DataType.class, dataType.toUpperCase())){
                dataTypeTemp = DataType.valueOf(dataType.toUpperCase());
            }
            if(dataTypeTemp != null) {
                types.add(dataTypeTemp);
            }else{
                addDataTypesAlternate(dataDir, types, country, descLowerCase);
            }
        }else{
            addDataTypesAlternate(dataDir, types, country, descLowerCase);
        }
        return types;
    }

    /**
     * Exactly one of POINT or STREET is added, even when the directory does not exist.
     */
    private static void addDataTypesAlternate(File dataDir, Set<DataType> types, String country, String descLowerCase){
        if(isPointDictionary(dataDir, country, descLowerCase)){
            types.add(DataType.POINT);
        }else{
            types.add(DataType.STREET);
        }
    }

    private static boolean isPointDictionary(File dataDir, String country, String descLowerCase){
        File[] files;// find cgge point dictionary in the dictionary dir
        files = dataDir.listFiles(CommonFileUtils.cggePointFilenameFilter);
        if ((files != null) && (files.length > 0)) {
            return true;
        }
        // country is non-null here, because getDictionaryDataTypesFromDirectory returns early when
        // it is null.
        if ((country.equals("AUS")) && (descLowerCase != null) && descLowerCase.contains("gnaf")) {
            return true;
        }
        // These are substring tests on the lowercased description, so any description containing
        // the letters "pt" or "pnt" counts as a point dictionary.
        if(descLowerCase != null && (descLowerCase.contains("point") || descLowerCase.contains("pt") || descLowerCase.contains("pnt"))){
            return true;
        }
        return false;
    }


    /**
     * Returns copies of the dictionaries whose country support is restricted to
     * the given country, keeping the supported data types.
     *
     * @param geoCountry        Country the dictionaries are restricted to.
     * @param dictionaryList    List of dictionaries to copy.
     * @return                  Filtered list of dictionaries.
     */
    private static List<Dictionary> filterSubSupportedCountry(String geoCountry, List<Dictionary> dictionaryList) {
        List<Dictionary> dictionaries = new ArrayList<>();
        for(Dictionary original : dictionaryList) {
            Dictionary dictionary = new GeocoderDictionary(original);
            Set<CountrySupport> supports = dictionary.getCountrySupportInformation();
            Set<CountrySupport> countrySupports = new HashSet<>();
            if(supports != null) {
                for(CountrySupport support : supports) {
                    CountrySupport countrySupport = new CountrySupport();
                    // Each support is replaced by one that names only the requested country and
                    // keeps a copy of the original data types. Null support information becomes an
                    // empty set.
                    countrySupport.setSupportedCountries(new HashSet<>(Arrays.asList(geoCountry)));
                    countrySupport.setSupportedDataTypes(new HashSet<>(support.getSupportedDataTypes()));
                    countrySupports.add(countrySupport);
                }
            }
            dictionary.setCountrySupportInformation(countrySupports);
            dictionaries.add(dictionary);
        }
        return dictionaries;
    }

    public void setUsaDictionaries(List<Dictionary> dictionaries){
        // A null list is ignored, and the current list is kept.
        if(dictionaries != null){
            this.usaDictionaries = dictionaries;
        }
    }
}
