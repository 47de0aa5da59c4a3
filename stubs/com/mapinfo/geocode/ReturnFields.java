/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.ReturnFieldsDescriptor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Plain return-fields settings: all flags false and no custom field keys when created.
 */
public class ReturnFields implements ReturnFieldsDescriptor, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean returnAllCustomFields;

    private boolean returnMatchDescriptor;

    private boolean returnStreetAddressFields;

    private boolean returnUnitInformation;

    private Set<String> keysOfCustomFieldsToReturn = new HashSet<>();

    public ReturnFields() {
    }

    @Override
    public boolean isReturnAllCustomFields() {
        return returnAllCustomFields;
    }

    @Override
    public void setReturnAllCustomFields(boolean returnAllCustomFields) {
        this.returnAllCustomFields = returnAllCustomFields;
    }

    @Override
    public boolean isReturnMatchDescriptor() {
        return returnMatchDescriptor;
    }

    @Override
    public void setReturnMatchDescriptor(boolean returnMatchDescriptor) {
        this.returnMatchDescriptor = returnMatchDescriptor;
    }

    @Override
    public boolean isReturnStreetAddressFields() {
        return returnStreetAddressFields;
    }

    @Override
    public void setReturnStreetAddressFields(boolean returnStreetAddressFields) {
        this.returnStreetAddressFields = returnStreetAddressFields;
    }

    @Override
    public boolean isReturnUnitInformation() {
        return returnUnitInformation;
    }

    @Override
    public void setReturnUnitInformation(boolean returnUnitInformation) {
        this.returnUnitInformation = returnUnitInformation;
    }

    @Override
    public Set<String> getKeysOfCustomFieldsToReturn() {
        return keysOfCustomFieldsToReturn;
    }

    @Override
    public void setKeysOfCustomFieldsToReturn(Set<String> keys) {
        this.keysOfCustomFieldsToReturn = keys;
    }
}
