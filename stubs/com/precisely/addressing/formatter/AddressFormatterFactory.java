/* Replacement for the address formatting library (com.precisely.addressing), written from the project's callers. */
package com.precisely.addressing.formatter;

import java.io.IOException;

/**
 * Hands out the postal address formatter.
 */
public class AddressFormatterFactory {

    private static final AddressFormatter FORMATTER = new AddressFormatter();

    public static AddressFormatter getFormatter() throws IOException {
        return FORMATTER;
    }
}
