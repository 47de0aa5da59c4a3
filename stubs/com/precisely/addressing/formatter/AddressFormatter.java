/* Replacement for the address formatting library (com.precisely.addressing), written from the project's callers. */
package com.precisely.addressing.formatter;

import com.precisely.addressing.FormattingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Formats postal address lines from named components, in one layout for every country:
 * place name, building, "house_number road[, unit_type unit_value]", neighborhood,
 * "city state postcode[-postcode_extension]". Empty lines are left out.
 */
public class AddressFormatter {

    AddressFormatter() {
    }

    public List<String> formatPostalAddress(Map<String, Object> components, String countryIso3, Locale locale)
            throws FormattingException {
        List<String> lines = new ArrayList<>();
        addLine(lines, join(components, " ", "place_name"));
        addLine(lines, join(components, " ", "building"));
        String street = join(components, " ", "house_number", "road");
        String unit = join(components, " ", "unit_type", "unit_value");
        addLine(lines, street.isEmpty() || unit.isEmpty() ? street + unit : street + ", " + unit);
        addLine(lines, join(components, " ", "neighborhood"));
        String postcode = join(components, " ", "postcode").isEmpty() ? ""
                : join(components, "-", "postcode", "postcode_extension");
        addLine(lines, (join(components, " ", "city", "state") + " " + postcode).trim());
        return lines;
    }

    private static String join(Map<String, Object> components, String separator, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            Object value = components.get(key);
            if (value != null && !value.toString().trim().isEmpty()) {
                values.add(value.toString().trim());
            }
        }
        return String.join(separator, values);
    }

    private static void addLine(List<String> lines, String line) {
        if (!line.isEmpty()) {
            lines.add(line);
        }
    }
}
