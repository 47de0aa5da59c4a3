/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.exception), which can't be had here: the failure of a suggestion or nearest search. */
package com.mapinfo.mapmarker.autosuggest.exception;

public class SuggestFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public SuggestFailureException(String message) {
        super(message);
    }
}
