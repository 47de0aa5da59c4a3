/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker), which can't be had here: a candidate
 * made from one dictionary record, with the input fields it matched.
 */
package com.mapinfo.mapmarker;

import com.mapinfo.mapmarker.common.AddressImpl;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CandidateAddress extends AddressImpl {

    private final String segmentID;
    private final int dictionary;
    private final String precisionCode;
    private final Set<String> matched;
    private DirectPosition locationPoint;
    private String coordSysString;

    /**
     * @param country the country of a record that names none
     * @param precisionCode used when the record has no precision column
     * @param matched the record columns (number, street, area1..area4, postcode, postcode2, place) the input matched
     */
    public CandidateAddress(DictionaryRecord record, String country, String precisionCode, Set<String> matched) {
        setAddressNumber(record.get("number"));
        setMainAddress(record.get("street"));
        setPlaceName(record.get("place"));
        setAreaName1(record.get("area1"));
        setAreaName2(record.get("area2"));
        setAreaName3(record.get("area3"));
        setAreaName4(record.get("area4"));
        setPostCode1(record.get("postcode"));
        setPostCode2(record.get("postcode2"));
        setCountry(record.get("country") != null ? record.get("country") : country);
        this.segmentID = record.get("key");
        this.dictionary = record.getDictionary();
        this.precisionCode = record.get("precision") != null ? record.get("precision") : precisionCode;
        this.matched = matched;
        getAdditionalFields().put("RESULT_CODE", this.precisionCode);
        this.locationPoint = new DirectPosition(record.getLon(), record.getLat());
        this.coordSysString = CoordSysConstants.longLatWGS84.getName();
    }

    /** Reprojects the (WGS84) location into the given coordinate system. */
    public void setCoordSys(CoordSys target) {
        locationPoint = new Point(new SpatialInfo(CoordSysConstants.longLatWGS84), locationPoint).getCopy(target)
                .getDirectPosition();
        coordSysString = target.getName();
    }

    public String getFormattedStreetAddress() {
        return join(getAddressNumber(), getMainAddress());
    }

    public String getFormattedLocationAddress() {
        return join(getAreaName3(), getAreaName1(), getPostCode1());
    }

    private static String join(String... parts) {
        String joined = Stream.of(parts).filter(p -> p != null).collect(Collectors.joining(" "));
        return joined.isEmpty() ? null : joined;
    }

    /** The 1-based number of the dictionary that holds the record. */
    public int getConfiguredDictionaryNumber() {
        return dictionary;
    }

    public String getPrecisionCode() {
        return precisionCode;
    }

    public String getSegmentID() {
        return segmentID;
    }

    /** The digit of the precision code, e.g. 8 for "S8...", 1 for "Z1"; 0 when it has none. */
    public int getLocationPrecision() {
        return precisionCode.length() > 1 ? Math.max(0, Character.digit(precisionCode.charAt(1), 10)) : 0;
    }

    public String getCoordSysString() {
        return coordSysString;
    }

    public DirectPosition getLocationPoint() {
        return locationPoint;
    }

    public String getAdditionalFieldForKey(String key) {
        return getAdditionalFields().get(key);
    }

    /** Always null: the records hold single addresses, not ranges. */
    public CandidateRange getRangeAt(int index) {
        return null;
    }

    public boolean doesAddressNumberMatch() {
        return matched.contains("number");
    }

    public boolean doesStreetNameMatch() {
        return matched.contains("street");
    }

    /** The street is compared as a whole, so its type, directionals, prefix and suffix match when it does. */
    public boolean doesThoroughfareTypeMatch() {
        return doesStreetNameMatch();
    }

    public boolean doesPreDirectionalMatch() {
        return doesStreetNameMatch();
    }

    public boolean doesPostDirectionalMatch() {
        return doesStreetNameMatch();
    }

    public boolean doStreetPrefixAndSuffixMatch() {
        return doesStreetNameMatch();
    }

    public boolean doesPostalCode1Match() {
        return matched.contains("postcode");
    }

    public boolean doesPostalCode2Match() {
        return matched.contains("postcode2");
    }

    public boolean doesAreaName1Match() {
        return matched.contains("area1");
    }

    public boolean doesAreaName2Match() {
        return matched.contains("area2");
    }

    public boolean doesAreaName3Match() {
        return matched.contains("area3");
    }

    public boolean doesAreaName4Match() {
        return matched.contains("area4");
    }

    public boolean doesPlaceNameMatch() {
        return matched.contains("place");
    }
}
