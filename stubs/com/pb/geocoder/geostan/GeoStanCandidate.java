/*
 * Stand-in for the GeoStan USA geocoding engine (com.pb.geocoder.geostan), which can't be had here: a candidate
 * made from a record the search found.
 */
package com.pb.geocoder.geostan;

import com.mapinfo.geocode.GeocodeMatchFields;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;

public class GeoStanCandidate extends Candidate {

    public GeoStanCandidate(CandidateAddress found) {
        address.setAddressNumber(found.getAddressNumber());
        address.setStreetName(found.getMainAddress());
        address.setPlaceName(found.getPlaceName());
        address.setAreaName1(found.getAreaName1());
        address.setAreaName2(found.getAreaName2());
        address.setAreaName3(found.getAreaName3());
        address.setAreaName4(found.getAreaName4());
        address.setPostCode1(found.getPostCode1());
        address.setPostCode2(found.getPostCode2());
        address.setCountry(found.getCountry());
        address.setMainAddressLine(found.getFormattedStreetAddress());
        address.setAddressLastLine(found.getFormattedLocationAddress());
        formattedStreetAddress = found.getFormattedStreetAddress();
        formattedLocationAddress = found.getFormattedLocationAddress();
        identifier = found.getSegmentID();
        point = new Point(new SpatialInfo(CoordSysConstants.longLatWGS84), found.getLocationPoint());
        precisionCode = found.getPrecisionCode();
        precisionLevel = found.getLocationPrecision();
        sourceDictionary = String.valueOf(found.getConfiguredDictionaryNumber() - 1);
        GeocodeMatchFields matched = new GeocodeMatchFields();
        matched.setMatchOnAddressNumber(found.doesAddressNumberMatch());
        matched.setMatchOnStreetName(found.doesStreetNameMatch());
        matched.setMatchOnStreetType(found.doesThoroughfareTypeMatch());
        matched.setMatchOnStreetDirectional(found.doesPreDirectionalMatch());
        matched.setMatchOnAllStreetFields(found.doStreetPrefixAndSuffixMatch());
        matched.setMatchOnPostCode1(found.doesPostalCode1Match());
        matched.setMatchOnPostCode2(found.doesPostalCode2Match());
        matched.setMatchOnAreaName1(found.doesAreaName1Match());
        matched.setMatchOnAreaName2(found.doesAreaName2Match());
        matched.setMatchOnAreaName3(found.doesAreaName3Match());
        matched.setMatchOnAreaName4(found.doesAreaName4Match());
        matched.setMatchOnPlaceName(found.doesPlaceNameMatch());
        matchedFields = matched;
    }
}
