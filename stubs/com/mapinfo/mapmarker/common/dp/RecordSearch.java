/*
 * Part of the stand-ins for the MapMarker and GeoStan engines (which can't be had here): the plain search over
 * dictionary records both stand-ins share. Texts are compared whole, ignoring case and repeated spaces; there is
 * no fuzzy matching, scoring or per-country parsing.
 */
package com.mapinfo.mapmarker.common.dp;

import com.mapinfo.mapmarker.CandidateAddress;
import com.mapinfo.mapmarker.common.Address;
import com.mapinfo.mapmarker.common.ParsedInputAddress;
import com.mapinfo.mapmarker.user.GeocodeConstraints;
import com.mapinfo.mapmarker.user.ReverseGeocodeCandidateAddress;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public final class RecordSearch {

    public static final String ADDRESS_POINT = "S8HPNTSCZA";
    public static final String STREET = "S4HPNTSCZA";
    public static final String POSTCODE = "Z1";
    public static final String CITY = "G3";
    public static final String REGION = "G1";

    private static final Pattern NUMBERED = Pattern.compile("(\\d+[A-Za-z]?)\\s+(.+)");
    private static final String[] COMPARED = {"area1", "area2", "area3", "area4", "postcode", "postcode2", "place"};
    private static final String[] AREAS = {"area3", "area2", "place", "area1"};

    private RecordSearch() {
    }

    /** Reads an input address: a leading number of the main address line is the house number, the rest the street. */
    public static ParsedInputAddress parse(Address input) {
        ParsedInputAddress parsed = new ParsedInputAddress();
        String street = StringUtils.trimToNull(input.getMainAddress());
        String number = StringUtils.trimToNull(input.getAddressNumber());
        Matcher numbered = NUMBERED.matcher(StringUtils.defaultString(street));
        if (numbered.matches()) {
            street = numbered.group(2);
            number = number == null ? numbered.group(1) : number;
        }
        parsed.setAddressNumber(number);
        parsed.setMainAddress(street);
        parsed.setPlaceName(input.getPlaceName());
        parsed.setAreaName1(input.getAreaName1());
        parsed.setAreaName2(input.getAreaName2());
        parsed.setAreaName3(input.getAreaName3());
        parsed.setAreaName4(input.getAreaName4());
        parsed.setPostCode1(input.getPostCode1());
        parsed.setPostCode2(input.getPostCode2());
        parsed.setCountry(input.getCountry());
        return parsed;
    }

    /**
     * Finds the records a parsed input matches, in record order but with exact house numbers first and, for
     * postcodes and areas, records without a street (centroids) first. Type 0 (address) matches the street and
     * falls back, as the constraints allow, to the postcode and then to the city or area; 1 (postal) matches the
     * postcode; 4 (geographic) the city or area name. A given area, postcode or place that disagrees with a record
     * excludes it only when the constraints say that field must match.
     *
     * @param country the country of records that name none
     */
    public static List<CandidateAddress> match(int type, ParsedInputAddress in, List<DictionaryRecord> records,
            String country, GeocodeConstraints constraints) {
        String[] given = {in.getAreaName1(), in.getAreaName2(), in.getAreaName3(), in.getAreaName4(), in.getPostCode1(),
                in.getPostCode2(), in.getPlaceName()};
        String name = StringUtils.firstNonEmpty(in.getAreaName3(), in.getAreaName2(), in.getAreaName1(),
                in.getAreaName4(), in.getPlaceName(), type == 4 ? in.getMainAddress() : null);
        List<CandidateAddress> streets = new ArrayList<>();
        List<CandidateAddress> postcodes = new ArrayList<>();
        List<CandidateAddress> areas = new ArrayList<>();
        for (DictionaryRecord record : records) {
            Set<String> matched = new HashSet<>();
            boolean excluded = false;
            for (int i = 0; i < COMPARED.length; i++) {
                if (same(given[i], record.get(COMPARED[i]))) {
                    matched.add(COMPARED[i]);
                } else if (StringUtils.isNotEmpty(given[i]) && constraints.isMustMatch(COMPARED[i])) {
                    excluded = true;
                }
            }
            if (excluded) {
                continue;
            }
            boolean numberMatches = same(in.getAddressNumber(), record.get("number"));
            if (same(in.getMainAddress(), record.get("street"))
                    && (numberMatches || in.getAddressNumber() == null || !constraints.isMustMatch("number"))) {
                Set<String> streetMatched = new HashSet<>(matched);
                streetMatched.add("street");
                if (numberMatches) {
                    streetMatched.add("number");
                }
                streets.add(new CandidateAddress(record, country, numberMatches ? ADDRESS_POINT : STREET, streetMatched));
            }
            if (matched.contains("postcode")) {
                postcodes.add(new CandidateAddress(record, country, POSTCODE, matched));
            }
            List<String> named = Stream.of(AREAS).filter(column -> same(name, record.get(column)))
                    .collect(Collectors.toList());
            if (!named.isEmpty()) {
                Set<String> areaMatched = new HashSet<>(matched);
                areaMatched.addAll(named);
                areas.add(new CandidateAddress(record, country, named.get(0).equals("area1") ? REGION : CITY, areaMatched));
            }
        }
        List<CandidateAddress> found = type == 1 ? postcodes : type == 4 ? areas : streets;
        if (type == 0 && found.isEmpty() && constraints.isFallbackToPostal()) {
            found = postcodes;
        }
        if (type == 0 && found.isEmpty() && constraints.isFallbackToGeographic()) {
            found = areas;
        }
        found.sort(Comparator.comparing(c -> c.doesAddressNumberMatch() || c.getMainAddress() == null ? 0 : 1));
        return found;
    }

    /** The records whose key is the given one. */
    public static List<CandidateAddress> byKey(List<DictionaryRecord> records, String country, String key) {
        return records.stream().filter(r -> key.equals(r.get("key")))
                .map(r -> new CandidateAddress(r, country, precision(r), Collections.emptySet()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * The records within the given distance of a WGS84 position, nearest first (great-circle distance). With
     * fallback, when none is within reach, the nearest record without a street (a postcode or place centroid).
     */
    public static List<ReverseGeocodeCandidateAddress> near(List<DictionaryRecord> records, String country,
            DirectPosition position, double metres, boolean fallback) {
        List<ReverseGeocodeCandidateAddress> all = records.stream()
                .map(r -> new ReverseGeocodeCandidateAddress(r, country, precision(r),
                        new Length(r.metresFrom(position), LinearUnit.METER)))
                .sorted(Comparator.comparingDouble(c -> c.getLength().getValue()))
                .collect(Collectors.toList());
        List<ReverseGeocodeCandidateAddress> found = all.stream().filter(c -> c.getLength().getValue() <= metres)
                .collect(Collectors.toCollection(ArrayList::new));
        if (found.isEmpty() && fallback) {
            all.stream().filter(c -> c.getMainAddress() == null).findFirst().ifPresent(found::add);
        }
        return found;
    }

    /** The precision code of a record by its kind: address point, street, postcode, city or region. */
    private static String precision(DictionaryRecord record) {
        if (record.get("street") != null) {
            return record.get("number") != null ? ADDRESS_POINT : STREET;
        }
        if (record.get("postcode") != null) {
            return POSTCODE;
        }
        return record.get("area3") != null || record.get("area2") != null || record.get("place") != null ? CITY : REGION;
    }


    private static boolean same(String input, String value) {
        return StringUtils.isNotBlank(input) && value != null
                && StringUtils.normalizeSpace(input).equalsIgnoreCase(StringUtils.normalizeSpace(value));
    }

    /**
     * The description of a dictionary folder: its dictionarydesc.properties, whose "description" defaults to the
     * first line of dictionarydesc.txt, else to the folder name.
     */
    public static Properties readDescription(String folder) {
        File dir = new File(folder);
        File properties = new File(dir, "dictionarydesc.properties");
        File text = new File(dir, "dictionarydesc.txt");
        Properties description = new Properties();
        try {
            if (properties.isFile()) {
                try (Reader in = Files.newBufferedReader(properties.toPath(), StandardCharsets.UTF_8)) {
                    description.load(in);
                }
            }
            if (description.getProperty("description") == null) {
                description.setProperty("description", text.isFile()
                        ? Files.readAllLines(text.toPath(), StandardCharsets.UTF_8).stream().findFirst().orElse("").trim()
                        : dir.getName());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the description of dictionary " + folder, e);
        }
        return description;
    }
}
