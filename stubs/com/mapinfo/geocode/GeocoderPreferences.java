/* Replacement for the maker's geocoding API (com.mapinfo.geocode), written from the project's callers. */
package com.mapinfo.geocode;

import com.mapinfo.geocode.api.BoundingBox;
import com.mapinfo.geocode.api.DefaultMatchMode;
import com.mapinfo.geocode.api.DistanceUnit;
import com.mapinfo.geocode.api.FieldsMatching;
import com.mapinfo.geocode.api.MatchMode;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.ReturnFieldsDescriptor;
import com.mapinfo.midev.geometry.IPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plain request preferences.
 * <p>
 * Defaults: 1 candidate, no ranges or range units, distance 150 m, street and corner offsets 7 m, fallback to
 * postal and geographic matches, match mode {@link DefaultMatchMode#UNSPECIFIED}, client coordinate system
 * epsg:4326, locale en_US, no custom preferences, no return-fields flags and no must-match fields.
 * </p>
 */
public class GeocoderPreferences implements Preferences, Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> customPreferences = new HashMap<>();

    private ReturnFieldsDescriptor returnFieldsDescriptor = new ReturnFields();

    private FieldsMatching mustMatchFields = new GeocodeMatchFields();

    private int maxReturnedCandidates = 1;

    private int maxReturnedRanges;

    private int maxReturnedRangeUnits;

    private MatchMode matchMode = DefaultMatchMode.UNSPECIFIED;

    private double distance = 150;

    private DistanceUnit distanceUnits = DistanceUnit.METERS;

    private double streetOffset = 7;

    private DistanceUnit streetOffsetUnits = DistanceUnit.METERS;

    private double cornerOffset = 7;

    private DistanceUnit cornerOffsetUnits = DistanceUnit.METERS;

    private boolean fallbackToPostal = true;

    private boolean fallbackToGeographic = true;

    private boolean returnAllCandidateInfo;

    private String clientCoordSysName = "epsg:4326";

    private Locale clientLocale = Locale.US;

    private List<String> preferredDictionaryOrder = new ArrayList<>();

    private BoundingBox boundingBox;

    private IPoint point;

    public GeocoderPreferences() {
    }

    /**
     * Copies every setting of the source. The custom preferences, the return-fields settings (with their key set),
     * the must-match fields and the dictionary order are new objects, so changing the copy leaves the source as it
     * was. Settings the source leaves null keep the defaults.
     */
    public GeocoderPreferences(Preferences source) {
        if (source.getCustomPreferences() != null) {
            customPreferences.putAll(source.getCustomPreferences());
        }
        ReturnFieldsDescriptor sourceFields = source.getReturnFieldsDescriptor();
        if (sourceFields != null) {
            returnFieldsDescriptor.setReturnAllCustomFields(sourceFields.isReturnAllCustomFields());
            returnFieldsDescriptor.setReturnMatchDescriptor(sourceFields.isReturnMatchDescriptor());
            returnFieldsDescriptor.setReturnStreetAddressFields(sourceFields.isReturnStreetAddressFields());
            returnFieldsDescriptor.setReturnUnitInformation(sourceFields.isReturnUnitInformation());
            if (sourceFields.getKeysOfCustomFieldsToReturn() != null) {
                returnFieldsDescriptor.setKeysOfCustomFieldsToReturn(
                        new HashSet<>(sourceFields.getKeysOfCustomFieldsToReturn()));
            }
        }
        FieldsMatching sourceMatch = source.getMustMatchFields();
        if (sourceMatch != null) {
            mustMatchFields.setMatchOnAddressNumber(sourceMatch.isMatchOnAddressNumber());
            mustMatchFields.setMatchOnAllStreetFields(sourceMatch.isMatchOnAllStreetFields());
            mustMatchFields.setMatchOnAreaName1(sourceMatch.isMatchOnAreaName1());
            mustMatchFields.setMatchOnAreaName2(sourceMatch.isMatchOnAreaName2());
            mustMatchFields.setMatchOnAreaName3(sourceMatch.isMatchOnAreaName3());
            mustMatchFields.setMatchOnAreaName4(sourceMatch.isMatchOnAreaName4());
            mustMatchFields.setMatchOnInputFields(sourceMatch.isMatchOnInputFields());
            mustMatchFields.setMatchOnPlaceName(sourceMatch.isMatchOnPlaceName());
            mustMatchFields.setMatchOnPostCode1(sourceMatch.isMatchOnPostCode1());
            mustMatchFields.setMatchOnPostCode2(sourceMatch.isMatchOnPostCode2());
            mustMatchFields.setMatchOnStreetDirectional(sourceMatch.isMatchOnStreetDirectional());
            mustMatchFields.setMatchOnStreetName(sourceMatch.isMatchOnStreetName());
            mustMatchFields.setMatchOnStreetType(sourceMatch.isMatchOnStreetType());
        }
        maxReturnedCandidates = source.getMaxReturnedCandidates();
        maxReturnedRanges = source.getMaxReturnedRanges();
        maxReturnedRangeUnits = source.getMaxReturnedRangeUnits();
        if (source.getMatchMode() != null) {
            matchMode = source.getMatchMode();
        }
        distance = source.getDistance();
        if (source.getDistanceUnits() != null) {
            distanceUnits = source.getDistanceUnits();
        }
        streetOffset = source.getStreetOffset();
        if (source.getStreetOffsetUnits() != null) {
            streetOffsetUnits = source.getStreetOffsetUnits();
        }
        cornerOffset = source.getCornerOffset();
        if (source.getCornerOffsetUnits() != null) {
            cornerOffsetUnits = source.getCornerOffsetUnits();
        }
        fallbackToPostal = source.isFallbackToPostal();
        fallbackToGeographic = source.isFallbackToGeographic();
        returnAllCandidateInfo = source.isReturnAllCandidateInfo();
        if (source.getClientCoordSysName() != null) {
            clientCoordSysName = source.getClientCoordSysName();
        }
        if (source.getClientLocale() != null) {
            clientLocale = source.getClientLocale();
        }
        if (source.getPreferredDictionaryOrder() != null) {
            preferredDictionaryOrder.addAll(source.getPreferredDictionaryOrder());
        }
        boundingBox = source.getBoundingBox();
        point = source.getPoint();
    }

    @Override
    public Map<String, String> getCustomPreferences() {
        return customPreferences;
    }

    @Override
    public void addCustomPreference(String key, String value) {
        customPreferences.put(key, value);
    }

    @Override
    public ReturnFieldsDescriptor getReturnFieldsDescriptor() {
        return returnFieldsDescriptor;
    }

    @Override
    public void setReturnFieldsDescriptor(ReturnFieldsDescriptor returnFieldsDescriptor) {
        this.returnFieldsDescriptor = returnFieldsDescriptor;
    }

    @Override
    public FieldsMatching getMustMatchFields() {
        return mustMatchFields;
    }

    public void setMustMatchFields(FieldsMatching mustMatchFields) {
        this.mustMatchFields = mustMatchFields;
    }

    @Override
    public int getMaxReturnedCandidates() {
        return maxReturnedCandidates;
    }

    @Override
    public void setMaxReturnedCandidates(int maxReturnedCandidates) {
        this.maxReturnedCandidates = maxReturnedCandidates;
    }

    @Override
    public int getMaxReturnedRanges() {
        return maxReturnedRanges;
    }

    @Override
    public void setMaxReturnedRanges(int maxReturnedRanges) {
        this.maxReturnedRanges = maxReturnedRanges;
    }

    @Override
    public int getMaxReturnedRangeUnits() {
        return maxReturnedRangeUnits;
    }

    @Override
    public void setMaxReturnedRangeUnits(int maxReturnedRangeUnits) {
        this.maxReturnedRangeUnits = maxReturnedRangeUnits;
    }

    @Override
    public MatchMode getMatchMode() {
        return matchMode;
    }

    @Override
    public void setMatchMode(MatchMode matchMode) {
        this.matchMode = matchMode;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public DistanceUnit getDistanceUnits() {
        return distanceUnits;
    }

    @Override
    public void setDistanceUnits(DistanceUnit distanceUnits) {
        this.distanceUnits = distanceUnits;
    }

    @Override
    public double getStreetOffset() {
        return streetOffset;
    }

    @Override
    public void setStreetOffset(double streetOffset) {
        this.streetOffset = streetOffset;
    }

    @Override
    public DistanceUnit getStreetOffsetUnits() {
        return streetOffsetUnits;
    }

    @Override
    public void setStreetOffsetUnits(DistanceUnit streetOffsetUnits) {
        this.streetOffsetUnits = streetOffsetUnits;
    }

    @Override
    public double getCornerOffset() {
        return cornerOffset;
    }

    @Override
    public void setCornerOffset(double cornerOffset) {
        this.cornerOffset = cornerOffset;
    }

    @Override
    public DistanceUnit getCornerOffsetUnits() {
        return cornerOffsetUnits;
    }

    @Override
    public void setCornerOffsetUnits(DistanceUnit cornerOffsetUnits) {
        this.cornerOffsetUnits = cornerOffsetUnits;
    }

    @Override
    public boolean isFallbackToPostal() {
        return fallbackToPostal;
    }

    @Override
    public void setFallbackToPostal(boolean fallbackToPostal) {
        this.fallbackToPostal = fallbackToPostal;
    }

    @Override
    public boolean isFallbackToGeographic() {
        return fallbackToGeographic;
    }

    @Override
    public void setFallbackToGeographic(boolean fallbackToGeographic) {
        this.fallbackToGeographic = fallbackToGeographic;
    }

    @Override
    public boolean isReturnAllCandidateInfo() {
        return returnAllCandidateInfo;
    }

    @Override
    public void setReturnAllCandidateInfo(boolean returnAllCandidateInfo) {
        this.returnAllCandidateInfo = returnAllCandidateInfo;
    }

    @Override
    public String getClientCoordSysName() {
        return clientCoordSysName;
    }

    @Override
    public void setClientCoordSysName(String clientCoordSysName) {
        this.clientCoordSysName = clientCoordSysName;
    }

    @Override
    public Locale getClientLocale() {
        return clientLocale;
    }

    @Override
    public void setClientLocale(Locale clientLocale) {
        this.clientLocale = clientLocale;
    }

    /**
     * @return the client locale as text (e.g. en_US), or null when there is none
     */
    public String getClientLocaleString() {
        return clientLocale == null ? null : clientLocale.toString();
    }

    @Override
    public List<String> getPreferredDictionaryOrder() {
        return preferredDictionaryOrder;
    }

    @Override
    public void setPreferredDictionaryOrder(List<String> preferredDictionaryOrder) {
        this.preferredDictionaryOrder = preferredDictionaryOrder;
    }

    @Override
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @Override
    public IPoint getPoint() {
        return point;
    }

    @Override
    public void setPoint(IPoint point) {
        this.point = point;
    }
}
