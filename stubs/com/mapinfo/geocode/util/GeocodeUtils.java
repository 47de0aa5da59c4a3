/* Replacement for the maker's geocoding API (com.mapinfo.geocode.util), written from the project's callers. */
package com.mapinfo.geocode.util;

import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.ReturnFieldsDescriptor;

/**
 * Helpers on preferences.
 */
public final class GeocodeUtils {

    private GeocodeUtils() {
    }

    /**
     * Whether the preferences ask for the given custom field: all candidate information, all custom fields, or the
     * key listed among the fields to return. False for null preferences.
     */
    public static boolean shouldReturnField(String fieldKey, Preferences prefs) {
        if (prefs == null) {
            return false;
        }
        if (prefs.isReturnAllCandidateInfo()) {
            return true;
        }
        ReturnFieldsDescriptor rfd = prefs.getReturnFieldsDescriptor();
        return rfd != null && (rfd.isReturnAllCustomFields()
                || rfd.getKeysOfCustomFieldsToReturn() != null && rfd.getKeysOfCustomFieldsToReturn().contains(fieldKey));
    }
}
