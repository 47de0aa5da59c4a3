/*
 * Serializable holder of two folder paths: the configuration folder and the resources folder. It
 * has only plain getters and setters, both values stay null until they are set, and toString
 * prints both fields through ToStringBuilder.
 */
package com.pb.geocode.util;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The folders the geocoder reads: the configuration folder and the resources folder.
 */
public class ApplicationConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String configLocation;
    private String resLocation;

    public String getConfigLocation() {
        return configLocation;
    }

    public void setConfigLocation(String configLocation) {
        this.configLocation = configLocation;
    }

    public String getResLocation() {
        return resLocation;
    }

    public void setResLocation(String resLocation) {
        this.resLocation = resLocation;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("configLocation", configLocation)
                .append("resLocation", resLocation)
                .toString();
    }
}
