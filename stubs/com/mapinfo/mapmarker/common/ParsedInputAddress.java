/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.common), which can't be had here: the
 * engine's reading of an input address (house number and street split from the main address line).
 */
package com.mapinfo.mapmarker.common;

public class ParsedInputAddress extends AddressImpl {
}
