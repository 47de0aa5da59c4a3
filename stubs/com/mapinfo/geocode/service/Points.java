/* Replacement for the maker's geocoding API (com.mapinfo.geocode.service), written from the project's callers. */
package com.mapinfo.geocode.service;

import com.mapinfo.midev.geometry.IPoint;

/**
 * A point to reverse geocode, with its country (may be null).
 */
public class Points {

    private IPoint point;

    private String country;

    public Points() {
    }

    public Points(IPoint point, String country) {
        this.point = point;
        this.country = country;
    }

    public IPoint getPoint() {
        return point;
    }

    public String getCountry() {
        return country;
    }
}
