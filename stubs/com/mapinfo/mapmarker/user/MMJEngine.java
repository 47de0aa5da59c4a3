/*
 * Stand-in for the MapMarker geocoding engine (com.mapinfo.mapmarker.user), which can't be had here: geocodes
 * against the plain dictionary records (see DictionaryRecord) of the settings pushed into
 * DataManagerSettingsProvider, which it reads when first asked, not when built.
 */
package com.mapinfo.mapmarker.user;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.IGeocodeConstraints;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.IDictionarySearchOrder;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.common.dp.DataManagerSettingsProvider;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.mapmarker.common.dp.RecordSearch;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;
import com.mapinfo.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class MMJEngine implements MapMarkerJavaAPI, ReverseGeocodeAPI {

    private static final int NO_DATA = 2306;
    private static final int KEY_LOOKUP = 206;

    @Override
    public ClientGeocodeResponse geocode(int type, Address address, IGeocodeConstraints constraints)
            throws MapMarkerException, MapMarkerFatalException {
        GeocodeConstraints geocodeConstraints = (GeocodeConstraints) constraints;
        String country = Objects.toString(address.getCountry(), "");
        ParsedInputAddress parsed = RecordSearch.parse(address);
        List<CandidateAddress> found = new ArrayList<>();
        for (String searched : country.isEmpty() ? available(geocodeConstraints) : List.of(country)) {
            List<DictionaryRecord> records = records(searched, geocodeConstraints.getDictionarySearchOrder(), false);
            found.addAll(type == KEY_LOOKUP
                    ? RecordSearch.byKey(records, searched, address.getAdditionalFields().get("GNAF_PID"))
                    : RecordSearch.match(type, parsed, records, searched, geocodeConstraints));
        }
        int max = geocodeConstraints.getMaxCandidates();
        List<CandidateAddress> candidates = max > 0 && found.size() > max ? found.subList(0, max) : found;
        candidates.forEach(c -> c.setCoordSys(geocodeConstraints.getClientCoordinateSystem()));
        return new ClientGeocodeResponse(candidates, found.size(), parsed);
    }

    @Override
    public ReverseGeocodeResponse reverseGeocode(String country, ReverseGeocodeLocation location,
            ReverseGeocodeConstraints constraints) throws MapMarkerException, MapMarkerFatalException {
        List<DictionaryRecord> records = records(country, constraints.getDictionarySearchOrder(), "XWG".equals(country));
        DirectPosition position = new Point(new SpatialInfo(location.getCoordSys()), location.getDirectPosition())
                .getCopy(CoordSysConstants.longLatWGS84).getDirectPosition();
        List<ReverseGeocodeCandidateAddress> found = RecordSearch.near(records, country, position,
                location.getDistanceAsLength().getValue(LinearUnit.METER),
                constraints.isFallbackToPostal() || constraints.isFallbackToGeographic());
        found.forEach(c -> c.setCoordSys(location.getCoordSys()));
        return new ReverseGeocodeResponse(found);
    }

    /**
     * The dictionaries of a country's settings. USA has none here: its dictionaries are the GeoStan engine's to
     * describe, even though its records are searched like any other country's.
     */
    @Override
    public IDictionarySearchOrder getDictionaryInformation(String country, IGeocodeConstraints constraints)
            throws MapMarkerException {
        IDictionarySearchOrder order = DataManagerSettingsProvider.getInstance()
                .getDictionaryInformation(Objects.toString(country, ""));
        if (order == null || "USA".equals(country)) {
            throw new MapMarkerException("No settings are configured for country '" + country + "'.", NO_DATA);
        }
        return order;
    }

    /**
     * The countries searched when the address has none: those of the constraints' GG_AVAILABLE_COUNTRIES that have
     * settings and records (USA's are the GeoStan engine's). None is missing data for country ''.
     */
    private static List<String> available(GeocodeConstraints constraints) throws MapMarkerException {
        DataManagerSettingsProvider provider = DataManagerSettingsProvider.getInstance();
        List<String> countries = Stream.of(StringUtils.split(StringUtils.defaultString(
                constraints.getCustomString("GG_AVAILABLE_COUNTRIES"))))
                .filter(c -> !"USA".equals(c) && provider.getDictionaryInformation(c) != null
                        && !provider.getRecords(c).isEmpty())
                .collect(Collectors.toList());
        if (countries.isEmpty()) {
            throw new MapMarkerException("No data is configured for country ''.", NO_DATA);
        }
        return countries;
    }

    /**
     * The records of a country, only those of the dictionaries the order makes available, in its search order.
     *
     * @param fatal whether missing data is a fatal error
     */
    private static List<DictionaryRecord> records(String country, IDictionarySearchOrder order, boolean fatal)
            throws MapMarkerException, MapMarkerFatalException {
        List<DictionaryRecord> records = new ArrayList<>(DataManagerSettingsProvider.getInstance().getRecords(country));
        if (records.isEmpty()) {
            String message = "No data is configured for country '" + country + "'.";
            if (fatal) {
                throw new MapMarkerFatalException(message, NO_DATA);
            }
            throw new MapMarkerException(message, NO_DATA);
        }
        if (order != null) {
            records.removeIf(r -> !order.isDictionaryAvailableForSearch(r.getDictionary()));
            records.sort(Comparator.comparingInt(r -> order.getSearchOrderForDictionary(r.getDictionary())));
        }
        return records;
    }
}
