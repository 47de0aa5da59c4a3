/*
 * Stand-in for the GeoStan USA geocoding engine (com.centrus.geostan), which can't be had here: an address
 * range, whose fields are read by number (59 place name, 30 unit type, 36 high unit value, 37 low unit value).
 */
package com.centrus.geostan;

public interface Range {

    String getData(int field) throws GeoStanException;
}
