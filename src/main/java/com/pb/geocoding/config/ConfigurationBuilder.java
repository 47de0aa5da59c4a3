/*
 * Reads one configuration folder into a GeocodingConfiguration. build checks the folder, merges
 * config.properties with the two location entries and then lets loadCountries turn each properties
 * file of the geocoding and interactive subfolders into one country entry. resolve and load are
 * shared, so relative paths and read errors are handled the same way for every file.
 * FolderConfiguration only hands back the maps it was built with.
 */
package com.pb.geocoding.config;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Builds the default {@link GeocodingConfiguration} from the folder named by the system property
 * {@value #CONFIG_LOCATION}:
 * <ul>
 * <li>{@code config.properties}: the values of {@link GeocodingConfiguration#getConfig(String)};
 * "config.location" is the folder's absolute path and "res.location" defaults to it;</li>
 * <li>{@code geocoding/<KEY>.properties}: the geocoding settings of each country (ISO3 or CORE_SETTINGS);</li>
 * <li>{@code interactive/<KEY>.properties}: the interactive settings of each country.</li>
 * </ul>
 * Relative {@code DICTIONARY_PATHn} values and a relative "res.location" are resolved against the folder.
 */
public class ConfigurationBuilder {

    public static final String CONFIG_LOCATION = "config.location";
    public static final String RES_LOCATION = "res.location";

    private static final String CONFIG_FILE = "config.properties";
    private static final String GEOCODING_FOLDER = "geocoding";
    private static final String INTERACTIVE_FOLDER = "interactive";
    private static final String PROPERTIES = ".properties";
    /**
     * Matched against the whole key by String.matches, so DICTIONARY_PATH1 and DICTIONARY_PATH12
     * are resolved but a bare DICTIONARY_PATH is not.
     */
    private static final String DICTIONARY_PATH = "DICTIONARY_PATH\\d+";

    public ConfigurationBuilder() {
    }

    /**
     * @return the configuration read from the folder named by the system property {@value #CONFIG_LOCATION}
     * @throws GeocodingException if the property does not name a folder or a file cannot be read
     */
    public GeocodingConfiguration build() throws GeocodingException {
        String location = System.getProperty(CONFIG_LOCATION);
        // An unset property and a path naming a file both end in INVALID_CONFIGURATION.
        if (location == null || !new File(location).isDirectory()) {
            throw new GeocodingException("Invalid configuration: system property " + CONFIG_LOCATION
                    + " does not name a folder: " + location, ExceptionCode.INVALID_CONFIGURATION);
        }
        // Made absolute and normalized so the paths handed out do not depend on the working
        // directory; "conf/../cfg" run from /app becomes /app/cfg.
        Path folder = new File(location).getAbsoluteFile().toPath().normalize();

        Map<String, Object> values = new HashMap<>();
        Path configFile = folder.resolve(CONFIG_FILE);
        // config.properties is optional; without it only the two location entries are set.
        if (Files.isRegularFile(configFile)) {
            Properties properties = load(configFile);
            for (String name : properties.stringPropertyNames()) {
                values.put(name, properties.getProperty(name));
            }
        }
        // Written after the file's values, so any config.location inside config.properties is
        // replaced by the folder path.
        values.put(CONFIG_LOCATION, folder.toString());
        Object resLocation = values.get(RES_LOCATION);
        // A res.location from the file is resolved against the folder, so "res" under /app/cfg
        // becomes /app/cfg/res; an absolute value only gets normalized, and a blank value is kept
        // unchanged.
        values.put(RES_LOCATION, resLocation == null ? folder.toString() : resolve(folder, (String) resLocation));

        return new FolderConfiguration(values, loadCountries(folder, GEOCODING_FOLDER), loadCountries(folder, INTERACTIVE_FOLDER));
    }

    private static Map<String, Properties> loadCountries(Path folder, String subFolder) throws GeocodingException {
        // A TreeMap, so country keys come back in sorted order.
        Map<String, Properties> countries = new TreeMap<>();
        // Only names ending in ".properties", case-sensitively; listFiles returns null when the
        // subfolder is missing, and that case gives an empty map instead of an error.
        File[] files = folder.resolve(subFolder).toFile().listFiles((dir, name) -> name.endsWith(PROPERTIES));
        if (files == null) {
            return countries;
        }
        for (File file : files) {
            Properties properties = load(file.toPath());
            for (String name : properties.stringPropertyNames()) {
                if (name.matches(DICTIONARY_PATH)) {
                    properties.setProperty(name, resolve(folder, properties.getProperty(name)));
                }
            }
            // The key is the file name without the suffix, in the file's own case, so
            // FRA.properties gives FRA.
            String key = file.getName().substring(0, file.getName().length() - PROPERTIES.length());
            countries.put(key, properties);
        }
        return countries;
    }

    private static String resolve(Path folder, String path) {
        // Blank values are returned untouched; other values are trimmed and then resolved, and
        // Path.resolve keeps an absolute value as it is.
        return path.trim().isEmpty() ? path : folder.resolve(path.trim()).normalize().toString();
    }

    private static Properties load(Path file) throws GeocodingException {
        Properties properties = new Properties();
        // Read as UTF-8 through a Reader; Properties.load from an InputStream would assume
        // ISO-8859-1.
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // Any read failure is wrapped with the file path and the original cause.
            throw new GeocodingException("Invalid configuration: cannot read " + file, ExceptionCode.INVALID_CONFIGURATION, e);
        }
        return properties;
    }

    /**
     * Returns the maps it was given by reference, without copies, so changing a returned map
     * changes this configuration.
     */
    private static final class FolderConfiguration implements GeocodingConfiguration {

        private final Map<String, Object> values;
        private final Map<String, Properties> countryProperties;
        private final Map<String, Properties> countryPropertiesInteractive;

        FolderConfiguration(Map<String, Object> values, Map<String, Properties> countryProperties,
                Map<String, Properties> countryPropertiesInteractive) {
            this.values = values;
            this.countryProperties = countryProperties;
            this.countryPropertiesInteractive = countryPropertiesInteractive;
        }

        @Override
        public Object getConfig(String key) {
            return values.get(key);
        }

        @Override
        public Map<String, Properties> getCountryProperties() {
            return countryProperties;
        }

        @Override
        public Map<String, Properties> getCountryPropertiesInteractive() {
            return countryPropertiesInteractive;
        }
    }
}
