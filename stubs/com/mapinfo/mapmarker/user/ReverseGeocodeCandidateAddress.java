/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: a candidate
 * of a reverse geocode, with its distance from the searched position.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.CandidateRange;
import com.mapinfo.mapmarker.ICandidateRangeIterator;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.midev.unit.Length;

import java.util.Collections;
import java.util.Iterator;

public class ReverseGeocodeCandidateAddress extends CandidateAddress {

    private final Length length;

    public ReverseGeocodeCandidateAddress(DictionaryRecord record, String country, String precisionCode, Length length) {
        super(record, country, precisionCode, Collections.emptySet());
        this.length = length;
    }

    /** The distance from the searched position. */
    public Length getLength() {
        return length;
    }

    /** Always 0: the records hold single addresses, not ranges. */
    public int getNumberOfCandidateRanges() {
        return 0;
    }

    public ICandidateRangeIterator rangeIterator() {
        Iterator<CandidateRange> ranges = Collections.emptyIterator();
        return new ICandidateRangeIterator() {
            @Override
            public boolean hasNext() {
                return ranges.hasNext();
            }

            @Override
            public CandidateRange next() {
                return ranges.next();
            }
        };
    }
}
