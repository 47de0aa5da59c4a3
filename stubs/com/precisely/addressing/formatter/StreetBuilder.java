/* Replacement for the address formatting library (com.precisely.addressing), written from the project's callers. */
package com.precisely.addressing.formatter;

import com.precisely.addressing.FormattingException;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Builds a street line from its components, in one order for every country:
 * pre-address, pre-directional, pre-thoroughfare, street name, post-thoroughfare, post-directional, post-address.
 */
public class StreetBuilder {

    public enum StreetComponent {
        STREET_NAME, POST_THOROUGHFARE, PRE_THOROUGHFARE, PRE_DIRECTIONAL, POST_DIRECTIONAL, PRE_ADDRESS, POST_ADDRESS
    }

    private static final StreetComponent[] ORDER = {StreetComponent.PRE_ADDRESS, StreetComponent.PRE_DIRECTIONAL,
            StreetComponent.PRE_THOROUGHFARE, StreetComponent.STREET_NAME, StreetComponent.POST_THOROUGHFARE,
            StreetComponent.POST_DIRECTIONAL, StreetComponent.POST_ADDRESS};

    private static final StreetBuilder FORMATTER = new StreetBuilder();

    public static StreetBuilder getFormatter() throws IOException {
        return FORMATTER;
    }

    /**
     * Joins the non-blank components with single spaces; the country and locale do not change the order.
     */
    public String format(Map<StreetComponent, String> components, String countryIso3, Locale locale)
            throws FormattingException {
        StringJoiner street = new StringJoiner(" ");
        for (StreetComponent component : ORDER) {
            String value = components.get(component);
            if (value != null && !value.trim().isEmpty()) {
                street.add(value.trim());
            }
        }
        return street.toString();
    }
}
