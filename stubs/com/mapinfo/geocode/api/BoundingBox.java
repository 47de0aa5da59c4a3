/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import java.util.List;

/**
 * A search area given by its south-west and north-east corners (x, y).
 */
public interface BoundingBox {

    List<Double> getSouthWestXY();

    List<Double> getNorthEastXY();
}
