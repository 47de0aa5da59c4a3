package com.pb.geocoding.config.manager;

import static java.util.Objects.requireNonNull;
import static org.apache.commons.lang3.StringUtils.EMPTY;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loading the settings details from the configuration and provide them to the DataManager.
 */
public class DataManagerSettingsMapper implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(DataManagerSettingsMapper.class);

	protected Map<String, Properties> countryPropMap = new HashMap<>();

	/**
	 * Mapping any sub countries to their "owner" - a sub country is a geography
	 * which is entitled to use data from another country without having a legal or
	 * political relation with that country. The string is ISO-3 country code. Some
	 * examples: Monaco uses French data as it is some how a part of France without
	 * being a part of any administrative system, Luxembourg use Belgium data as it
	 * is made by Belgium for Luxembourg.
	 */
	private Map<String, String> subCountriesMapping;

	/*
	 * Denotes the countries for which the dictionary contents are configured
	 */
	private Set<String> availableCountries = null;

	/**
	 * Default constructor.
	 */
	public DataManagerSettingsMapper() {

		subCountriesMapping = new HashMap<>();
		subCountriesMapping.put("LUX", "BEL"); // Luxembourg --> Belgium
		subCountriesMapping.put("GLP", "FRA"); // Guadeloupe --> France
		subCountriesMapping.put("GUF", "FRA"); // French Guiana --> France
		subCountriesMapping.put("MCO", "FRA"); // Monaco --> France
		subCountriesMapping.put("MTQ", "FRA"); // Martinique --> France
		subCountriesMapping.put("MYT", "FRA"); // Mayotte --> France
		subCountriesMapping.put("REU", "FRA"); // Reunion --> France
		subCountriesMapping.put("AND", "ESP"); // Andorra --> Spain
		subCountriesMapping.put("GIB", "ESP"); // Gibraltar --> Spain
		subCountriesMapping.put("SMR", "ITA"); // San Marino --> Italy
		subCountriesMapping.put("VAT", "ITA"); // Vatican City --> Italy
		subCountriesMapping.put("LIE", "CHE"); // Liechtenstein --> Switzerland
		subCountriesMapping.put("PRI", "USA"); // The Commonwealth of Puerto Rico --> USA
		subCountriesMapping.put("GUM", "USA"); // Guam --> USA
		subCountriesMapping.put("ASM", "USA"); // American Samoa --> USA
		subCountriesMapping.put("MNP", "USA"); // Northern Mariana Islands --> USA
		subCountriesMapping.put("PLW", "USA"); // Palau --> USA
		subCountriesMapping.put("VIR", "USA"); // U.S. Virgin Islands --> USA
	}

	public void init(GeocodingConfiguration configuration) {
		loadSettingFiles(configuration);
	}

	/**
	 * Loading the country properties from the configuration.
	 */
	protected void loadSettingFiles(GeocodingConfiguration configuration) {

		try {

			countryPropMap = configuration.getCountryProperties();
			getConfiguredCountries();

		} catch (Exception e) {
			logger.error("Error loading settings file: {}", EMPTY, e);
		}

	}

	/**
	 * Give access to the map to the DataManager
	 * 
	 * @return the map
	 */
	public Map<String, Properties> getCountryPropMap() {
		return Collections.unmodifiableMap(countryPropMap);
	}

	/**
	 * Check whether a country is configured or not
	 * 
	 * @return <b>true</b> if the country was configured <br>
	 *         <b>false</b> otherwise
	 */
	public boolean isCountryConfigured(String isoCountryCode) {
		return availableCountries != null && availableCountries.contains(isoCountryCode);
	}

	/**
	 * Check whether a country is configured or not
	 * 
	 * @return <b>true</b> if the country was configured <br>
	 *         <b>false</b> otherwise
	 */
	private boolean isCountryConfiguredInternal(String isoCountryCode) {

		// default is country is configured
		boolean isCountryConfigured = true;

		// convert the iso code to upper case
		isoCountryCode = isoCountryCode != null ? isoCountryCode.toUpperCase() : EMPTY;

		String countryTocheck = subCountriesMapping.containsKey(isoCountryCode)
				? subCountriesMapping.get(isoCountryCode)
				: isoCountryCode;

		// first check whether country properties are there
		isCountryConfigured = countryPropMap.containsKey(countryTocheck);

		if (isCountryConfigured) {
			/*
			 * Check whether the DICTIONARY_COUNT is 0 or the DICTIONARY_PATH1 is not
			 * a valid directory
			 */
			Properties dataConfigurationProperty = countryPropMap.get(countryTocheck);
			if (null != dataConfigurationProperty) {
				String dictionaryCount = dataConfigurationProperty.getProperty("DICTIONARY_COUNT", "0");

				if ("0".equals(dictionaryCount)) {
					isCountryConfigured = false;
				} else {
					// check whether path1 is configured with valid path storing the dictionary
					try {
						String path = dataConfigurationProperty.getProperty("DICTIONARY_PATH1");
						File testFile = new File(path);

						if (!testFile.isDirectory()) {
							isCountryConfigured = false;
						}
					} catch (Exception ex) {
						isCountryConfigured = false;
					}

				}

			}
		}

		return isCountryConfigured;
	}

	/**
	 * Get the configured countries for which dictionaries are configured
	 * 
	 * @return Set<String> the isoCode of all configured countries
	 */
	public Set<String> getConfiguredCountries() {

		if (availableCountries == null) {
			Set<String> countries = new HashSet<>();

			// prepare a set with all configured countries
			for (String country : countryPropMap.keySet()) {
				if (isCountryConfiguredInternal(country)) {
					countries.add(country);
				}
			}

			for (Map.Entry<String, String> entry : subCountriesMapping.entrySet()) {
				if (countries.contains(entry.getValue())) {
					// the sub country requires the 'mapped' country's data
					countries.add(entry.getKey());
				}
			}

			availableCountries = Collections.unmodifiableSet(countries);
		}

		return availableCountries;
	}

	/**
	 * Get the configured countries for which dictionaries are configured (this does
	 * not contain the configured subCountries)
	 * 
	 * @return Set<String> the isoCode of all configured countries
	 */
	public Set<String> getConfiguredPrimaryCountries() {

		Set<String> countries = new HashSet<>();

		// prepare a set with all configured countries
		for (String country : countryPropMap.keySet()) {
			if (isCountryConfiguredInternal(country)) {
				countries.add(country);
			}
		}

		return countries;
	}

	/**
	 * Gets the given country together with the sub countries that use its data.
	 */

	public Set<String> getCountries(String country) {
		Set<String> list = subCountriesMapping.entrySet().stream()
				.filter(e -> Objects.equals(e.getValue(), country)).map(Entry::getKey).collect(Collectors.toSet());
		if (list != null) {
			list.add(country);
		}
		return list;
	}

	public boolean inCountry(String country, String subCountry) {
		requireNonNull(country);
		if (isNotEmpty(subCountry))
			return country.equals(subCountry) || country.equals(subCountriesMapping.get(subCountry));
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DataManagerSettingsMapper{");
		sb.append("subCountriesMapping=").append(subCountriesMapping);
		sb.append(", availableCountries=").append(availableCountries);
		sb.append(", countryPropMap=").append(countryPropMap);
		sb.append('}');
		return sb.toString();
	}
}
