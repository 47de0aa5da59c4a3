/* Replacement for the maker's geocoding API (com.mapinfo.geocode.api), written from the project's callers. */
package com.mapinfo.geocode.api;

import com.mapinfo.midev.geometry.IPoint;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Settings of a geocoding request.
 */
public interface Preferences {

    Map<String, String> getCustomPreferences();

    void addCustomPreference(String key, String value);

    ReturnFieldsDescriptor getReturnFieldsDescriptor();

    void setReturnFieldsDescriptor(ReturnFieldsDescriptor returnFieldsDescriptor);

    FieldsMatching getMustMatchFields();

    int getMaxReturnedCandidates();

    void setMaxReturnedCandidates(int maxReturnedCandidates);

    int getMaxReturnedRanges();

    void setMaxReturnedRanges(int maxReturnedRanges);

    int getMaxReturnedRangeUnits();

    void setMaxReturnedRangeUnits(int maxReturnedRangeUnits);

    MatchMode getMatchMode();

    void setMatchMode(MatchMode matchMode);

    double getDistance();

    void setDistance(double distance);

    DistanceUnit getDistanceUnits();

    void setDistanceUnits(DistanceUnit distanceUnits);

    double getStreetOffset();

    void setStreetOffset(double streetOffset);

    DistanceUnit getStreetOffsetUnits();

    void setStreetOffsetUnits(DistanceUnit streetOffsetUnits);

    double getCornerOffset();

    void setCornerOffset(double cornerOffset);

    DistanceUnit getCornerOffsetUnits();

    void setCornerOffsetUnits(DistanceUnit cornerOffsetUnits);

    boolean isFallbackToPostal();

    void setFallbackToPostal(boolean fallbackToPostal);

    boolean isFallbackToGeographic();

    void setFallbackToGeographic(boolean fallbackToGeographic);

    boolean isReturnAllCandidateInfo();

    void setReturnAllCandidateInfo(boolean returnAllCandidateInfo);

    String getClientCoordSysName();

    void setClientCoordSysName(String clientCoordSysName);

    Locale getClientLocale();

    void setClientLocale(Locale clientLocale);

    List<String> getPreferredDictionaryOrder();

    void setPreferredDictionaryOrder(List<String> preferredDictionaryOrder);

    BoundingBox getBoundingBox();

    IPoint getPoint();

    void setPoint(IPoint point);
}
