/*
 * Data holder for a named, described object and its list of members. The list is stored and
 * returned as given, and toString prints all three fields, with the members shown through their
 * own toString.
 */
package com.pb.geocoding.config.manager.model;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A custom object of the service configuration.
 */
public class Customobject {
    private String name;
    private String description;
    private List<Member> member;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Member> getMember() {
        return member;
    }

    public void setMember(List<Member> member) {
        this.member = member;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", name)
                .append("description", description)
                .append("member", member)
                .toString();
    }
}
