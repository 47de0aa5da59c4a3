/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: iterates over
 * the address ranges of a candidate.
 */
package com.mapinfo.mapmarker;

import java.util.Iterator;

public interface ICandidateRangeIterator extends Iterator<CandidateRange> {
}
