/* Stand-in for MapMarker's auto-suggest engine (com.mapinfo.mapmarker.autosuggest.api), which can't be had here: completes typed text to the records of the configured dictionaries and finds the records nearest a point. */
package com.mapinfo.mapmarker.autosuggest.api;

import com.mapinfo.mapmarker.autosuggest.exception.SuggestFailureException;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.dp.DictionaryRecord;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the records through {@link AutoSuggestFactorySettingsProvider} on each call, so the settings may be given
 * after the engine is built. A record suggests itself when every typed word (main address, last line and the other
 * address fields) begins a word of one of its fields, ignoring case and accents.
 */
public class AutoSuggestEngine implements AutoSuggestAPI {

    private static final String SEPARATORS = "[\\s,]+";

    @Override
    public ISuggestedCandidates suggest(Address address, IAutoSuggestConstraints constraints) throws SuggestFailureException {
        String country = address.getCountry();
        List<DictionaryRecord> records = AutoSuggestFactorySettingsProvider.getInstance().getRecords(country);
        if (records == null) {
            throw new SuggestFailureException("No auto-suggest data is configured for country " + country);
        }
        List<String> typed = words(address.getAddressNumber(), address.getMainAddress(), address.getPostAddress(),
                address.getPlaceName(), address.getAreaName4(), address.getAreaName3(), address.getAreaName2(),
                address.getAreaName1(), address.getPostCode1());
        String category = address.getGenericField3();
        List<SuggestedCandidate> found = new ArrayList<>();
        for (DictionaryRecord record : records) {
            if (accepts(record, constraints.getSearchType())
                    && (category == null || category.equalsIgnoreCase(record.get("category")))) {
                SuggestedCandidate candidate = match(record, countryOf(record, country), typed);
                if (candidate != null) {
                    found.add(candidate);
                }
            }
        }
        return result(found, constraints, 0);
    }

    @Override
    public ISuggestedCandidates findNearestPOIs(IAutoSuggestConstraints constraints) throws SuggestFailureException {
        if (constraints.getOrigin() == null) {
            throw new SuggestFailureException("No origin given for the nearest search");
        }
        int mask = constraints.getSearchType();
        boolean poisOnly = mask != 0 && (mask & ~3) == 0;
        List<SuggestedCandidate> found = new ArrayList<>();
        for (Map.Entry<String, List<DictionaryRecord>> entry
                : AutoSuggestFactorySettingsProvider.getInstance().getAllRecords().entrySet()) {
            for (DictionaryRecord record : entry.getValue()) {
                if (!poisOnly || record.get("category") != null) {
                    found.add(new SuggestedCandidate(record, countryOf(record, entry.getKey()), recordType(record)));
                }
            }
        }
        double radius = new Length(constraints.getSearchDistance(), unit(constraints.getUnits())).getValue(LinearUnit.METER);
        return result(found, constraints, radius);
    }

    /** Places, measures (from the origin, if any), sorts nearest first and limits the candidates; a radius above 0 drops the farther ones. */
    private static ISuggestedCandidates result(List<SuggestedCandidate> found, IAutoSuggestConstraints constraints,
            double radiusMetres) {
        CoordSys coordSys = constraints.getCoordSys() == null ? CoordSysConstants.longLatWGS84 : constraints.getCoordSys();
        DirectPosition origin = constraints.getOrigin() == null ? null
                : new Point(new SpatialInfo(coordSys), constraints.getOrigin())
                        .getCopy(CoordSysConstants.longLatWGS84).getDirectPosition();
        IAutoSuggestConstraints.DistanceUnits units = constraints.getUnits() == null
                ? IAutoSuggestConstraints.DistanceUnits.METERS : constraints.getUnits();
        List<SuggestedCandidate> kept = new ArrayList<>();
        for (SuggestedCandidate candidate : found) {
            if (origin != null) {
                candidate.distanceMetres = candidate.record.metresFrom(origin);
                if (radiusMetres > 0 && candidate.distanceMetres > radiusMetres) {
                    continue;
                }
                candidate.distance = new Length(candidate.distanceMetres, LinearUnit.METER).getValue(unit(units));
                candidate.distanceUnits = units;
            }
            kept.add(candidate);
        }
        if (origin != null) {
            kept.sort(Comparator.comparingDouble(candidate -> candidate.distanceMetres));
        }
        int max = constraints.getMaxCandidates();
        if (max > 0 && kept.size() > max) {
            kept = new ArrayList<>(kept.subList(0, max));
        }
        for (SuggestedCandidate candidate : kept) {
            DirectPosition lonLat = new DirectPosition(candidate.record.getLon(), candidate.record.getLat());
            candidate.location = new Point(new SpatialInfo(CoordSysConstants.longLatWGS84), lonLat)
                    .getCopy(coordSys).getDirectPosition();
        }
        return new SuggestedCandidates(kept);
    }

    /** The candidate for the record when every typed word begins a word of one of its fields, else null. */
    private static SuggestedCandidate match(DictionaryRecord record, String country, List<String> typed) {
        SuggestedCandidate candidate = new SuggestedCandidate(record, country, recordType(record));
        for (String word : typed) {
            if (!matchWord(record, word, candidate)) {
                return null;
            }
        }
        return candidate;
    }

    private static boolean matchWord(DictionaryRecord record, String word, SuggestedCandidate candidate) {
        for (int i = 0; i < SuggestedCandidate.COLUMNS.length; i++) {
            String value = record.get(SuggestedCandidate.COLUMNS[i]);
            if (value == null) {
                continue;
            }
            for (String recordWord : value.split(SEPARATORS)) {
                if (fold(recordWord).startsWith(word)) {
                    String name = SuggestedCandidate.NAMES[i];
                    candidate.matchedFields.put(name, SuggestedCandidate.IDS[i]);
                    candidate.matchedCharacters.merge(name, recordWord.substring(0, Math.min(word.length(), recordWord.length())),
                            (before, part) -> before + " " + part);
                    return true;
                }
            }
        }
        return false;
    }

    /** The search type bits a record answers: 3 POI (a category), 16 street, 4 postal, 8 city, 64 state, 32 other place. */
    private static int recordType(DictionaryRecord record) {
        if (record.get("category") != null) {
            return 3;
        } else if (record.get("street") != null) {
            return 16;
        } else if (record.get("postcode") != null) {
            return 4;
        } else if (record.get("area3") != null) {
            return 8;
        } else if (record.get("area1") != null) {
            return 64;
        }
        return 32;
    }

    /** 65535 takes every record, 124 (address completion) the records with a street, other masks the records of their bits. */
    private static boolean accepts(DictionaryRecord record, int searchType) {
        if (searchType == 65535) {
            return true;
        } else if (searchType == 124) {
            return record.get("street") != null;
        }
        return (searchType & recordType(record)) != 0;
    }

    private static String countryOf(DictionaryRecord record, String configuredCountry) {
        return record.get("country") != null ? record.get("country") : configuredCountry;
    }

    private static List<String> words(String... parts) {
        List<String> words = new ArrayList<>();
        for (String part : parts) {
            if (part != null) {
                for (String word : fold(part).split(SEPARATORS)) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
            }
        }
        return words;
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static LinearUnit unit(IAutoSuggestConstraints.DistanceUnits units) {
        if (units == IAutoSuggestConstraints.DistanceUnits.FEET) {
            return LinearUnit.FOOT;
        } else if (units == IAutoSuggestConstraints.DistanceUnits.KILOMETERS) {
            return LinearUnit.KILOMETER;
        } else if (units == IAutoSuggestConstraints.DistanceUnits.MILES) {
            return LinearUnit.MILE;
        }
        return LinearUnit.METER;
    }
}
