/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.CustomObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain custom object description.
 */
public class CustomObjectDescriptor implements CustomObject, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private List<CustomObjectMember> members = new ArrayList<>();

    public CustomObjectDescriptor() {
    }

    /**
     * Copies the source with copies of its members (and their input descriptions), so that defaults can be set on
     * the copy alone.
     */
    public CustomObjectDescriptor(CustomObject source) {
        this.name = source.getName();
        if (source instanceof CustomObjectDescriptor) {
            this.description = ((CustomObjectDescriptor) source).description;
        }
        if (source.getMembers() != null) {
            for (CustomObjectMember member : source.getMembers()) {
                members.add(new CustomObjectMember(member));
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<CustomObjectMember> getMembers() {
        return members;
    }

    @Override
    public void setMembers(List<CustomObjectMember> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "CustomObjectDescriptor[name=" + name + ", description=" + description + ", members=" + members + "]";
    }
}
