/*
 * Stand-in for the GeoStan USA geocoding engine (com.centrus.geostan), which can't be had here: an error of the
 * engine.
 */
package com.centrus.geostan;

public class GeoStanException extends Exception {
}
