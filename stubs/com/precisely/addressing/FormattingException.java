/* Replacement for the address formatting library (com.precisely.addressing), written from the project's callers. */
package com.precisely.addressing;

/**
 * Thrown when an address cannot be formatted.
 */
public class FormattingException extends Exception {
}
