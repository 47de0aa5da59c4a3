/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.Set;

/**
 * Which optional candidate fields a request wants back.
 */
public interface ReturnFieldsDescriptor {

    boolean isReturnAllCustomFields();

    void setReturnAllCustomFields(boolean returnAllCustomFields);

    boolean isReturnMatchDescriptor();

    void setReturnMatchDescriptor(boolean returnMatchDescriptor);

    boolean isReturnStreetAddressFields();

    void setReturnStreetAddressFields(boolean returnStreetAddressFields);

    boolean isReturnUnitInformation();

    void setReturnUnitInformation(boolean returnUnitInformation);

    Set<String> getKeysOfCustomFieldsToReturn();

    void setKeysOfCustomFieldsToReturn(Set<String> keys);
}
