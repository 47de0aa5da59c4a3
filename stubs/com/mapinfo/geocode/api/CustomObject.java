/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.geocode.CustomObjectMember;

import java.util.List;

/**
 * A described object (e.g. preferences) listed by the capabilities.
 */
public interface CustomObject {

    String getName();

    void setName(String name);

    void setDescription(String description);

    List<CustomObjectMember> getMembers();

    void setMembers(List<CustomObjectMember> members);
}
