/*
 * Turns a geocoded candidate's address into formatted postal address lines and stores them in the
 * address's custom fields as ADDRESS_LINE1, ADDRESS_LINE2 and so on. apply checks a custom
 * preference first. createAddressLines then formats the street from the parts gathered by build,
 * merges it with the other address parts and hands them to the postal formatter. The candidate's
 * LANGUAGE field is used as the locale when it parses.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.util.GeocodeUtils;
import com.precisely.addressing.FormattingException;
import com.precisely.addressing.formatter.AddressFormatterFactory;
import com.precisely.addressing.formatter.StreetBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressLinesCreator implements CandidateMetaDataAppender {

    Logger logger = LoggerFactory.getLogger(AddressLinesCreator.class);

    @Override
    public void apply(Candidate candidate, Preferences preferences) throws GeocodingException {
        // With true passed as the default, lines are built unless the preference turns them off.
        boolean returnFormattedAddressOption = GeocodeUtils.getCustomPreferenceBoolean("RETURN_FORMATTED_ADDRESS", preferences, true);
        if (returnFormattedAddressOption) {
            createAddressLines(candidate, preferences);
        }
    }

    private void createAddressLines(Candidate candidate, Preferences preferences) {
        // The map must exist before the loop at the end writes the ADDRESS_LINE entries into it.
        if (candidate.getAddress().getCustomFields() == null) {
            candidate.getAddress().setCustomFields(new HashMap<>());
        }
        Map<StreetBuilder.StreetComponent, String> streetComponents = build(candidate);
        String language = candidate.getCustomFieldValue("LANGUAGE");
        // Both formatters get a null locale when LANGUAGE is empty or fails to parse.
        Locale locale = null;
        if (StringUtils.isNotEmpty(language)) {
            try {
                locale = LocaleUtils.toLocale(language);
            } catch (Exception e) {
                // an unparsable language leaves the locale unset
            }
        }
        try {
            String street = StreetBuilder.getFormatter().format(streetComponents, candidate.getAddress().getCountry(), locale);
            // If the street formatter yields null or an empty string, the address's plain street
            // name is used as the road instead.
            street = StringUtils.isEmpty(street) ? candidate.getAddress().getStreetName() : street;
            // Each address part goes under the component key the postal formatter receives, and
            // values may still be null here.
            Map<String, Object> components = new HashMap<>();
            components.put("unit_value", candidate.getAddress().getUnitValue());
            components.put("unit_type", candidate.getAddress().getUnitType());
            components.put("place_name", candidate.getAddress().getPlaceName());
            components.put("house_number", candidate.getAddress().getAddressNumber());
            components.put("road", street);
            components.put("postcode", candidate.getAddress().getPostCode1());
            components.put("postcode_extension", candidate.getAddress().getPostCode2());
            components.put("state", candidate.getAddress().getAreaName1());
            components.put("county", candidate.getAddress().getAreaName2());
            components.put("city", candidate.getAddress().getAreaName3());
            components.put("neighborhood", candidate.getAddress().getAreaName4());
            components.put("building", candidate.getCustomFieldValue("BUILDING"));
            components.put("building_group", candidate.getCustomFieldValue("BUILDING_GROUP"));
            components.put("building_entrance", candidate.getCustomFieldValue("BUILDING_ENTRANCE"));
            components.put("floor", candidate.getCustomFieldValue("FLOOR"));
            components.put("corridor", candidate.getCustomFieldValue("CORRIDOR"));
            components.put("stair", candidate.getCustomFieldValue("STAIR"));
            // Removing through the values view drops the whole entry, so parts the candidate lacks
            // are absent from the map rather than mapped to null.
            components.values().removeIf(Objects::isNull);
            List<String> lines = AddressFormatterFactory.getFormatter().formatPostalAddress(components, candidate.getAddress().getCountry(), locale);
            if (lines != null) {
                // Lines are numbered from 1 in list order, so a three-line result gives
                // ADDRESS_LINE1, ADDRESS_LINE2 and ADDRESS_LINE3. A null list adds nothing.
                int i = 1;
                for (String line : lines) {
                    candidate.getAddress().getCustomFields().put("ADDRESS_LINE" + i, line);
                    i++;
                }
            }

        } catch (IOException | FormattingException e) {
            // A formatting or I/O failure is only logged at debug level, so no line keys are added
            // and apply does not throw for it.
            logger.debug(e.getMessage(), e);
        }
    }


    /**
     * Collects the street parts for StreetBuilder: the candidate's street name plus thoroughfare
     * types, directionals and pre/post address values read from custom fields. Absent ones stay in
     * the map as null values.
     */
    Map<StreetBuilder.StreetComponent, String> build(Candidate candidate) {
        Map<StreetBuilder.StreetComponent, String> streetComponents = new HashMap<>();
        streetComponents.put(StreetBuilder.StreetComponent.STREET_NAME, candidate.getStreetName());
        streetComponents.put(StreetBuilder.StreetComponent.POST_THOROUGHFARE, candidate.getCustomFieldValue("POST_THOROUGHFARE_TYPE"));
        streetComponents.put(StreetBuilder.StreetComponent.PRE_THOROUGHFARE, candidate.getCustomFieldValue("PRE_THOROUGHFARE_TYPE"));
        streetComponents.put(StreetBuilder.StreetComponent.PRE_DIRECTIONAL, candidate.getCustomFieldValue("PRE_DIRECTIONAL"));
        streetComponents.put(StreetBuilder.StreetComponent.POST_DIRECTIONAL, candidate.getCustomFieldValue("POST_DIRECTIONAL"));
        streetComponents.put(StreetBuilder.StreetComponent.PRE_ADDRESS, candidate.getCustomFieldValue("PRE_ADDRESS"));
        streetComponents.put(StreetBuilder.StreetComponent.POST_ADDRESS, candidate.getCustomFieldValue("POST_ADDRESS"));
        return streetComponents;
    }
}
