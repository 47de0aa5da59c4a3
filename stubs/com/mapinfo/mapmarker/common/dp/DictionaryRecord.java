/*
 * Part of the stand-ins for the MapMarker and GeoStan engines (which can't be had here): one record of the
 * plain data files both stand-ins read. Each dictionary folder (DICTIONARY_PATHn of a country's settings) holds
 * record files named *.tsv: UTF-8, tab-separated, the first line naming the columns (key, number, street, place,
 * area1..area4, postcode, postcode2, country, lon, lat, category, precision); blank lines and lines starting
 * with '#' are skipped. lon/lat are WGS84.
 */
package com.mapinfo.mapmarker.common.dp;

import com.mapinfo.midev.geometry.DirectPosition;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DictionaryRecord {

    private static final double EARTH_RADIUS_METRES = 6371008.8;

    private final Map<String, String> fields;
    private final int dictionary;

    public DictionaryRecord(Map<String, String> fields, int dictionary) {
        this.fields = Collections.unmodifiableMap(fields);
        this.dictionary = dictionary;
    }

    /** The value of a column, or null when the record leaves it empty. */
    public String get(String column) {
        return fields.get(column);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public double getLon() {
        return Double.parseDouble(fields.get("lon"));
    }

    public double getLat() {
        return Double.parseDouble(fields.get("lat"));
    }

    /** The great-circle distance in metres from a WGS84 position to the record. */
    public double metresFrom(DirectPosition position) {
        double lat1 = Math.toRadians(position.getY());
        double lat2 = Math.toRadians(getLat());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(getLon() - position.getX()) / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The 1-based number of the dictionary that holds the record. */
    public int getDictionary() {
        return dictionary;
    }

    /** Reads the records of every dictionary named by DICTIONARY_COUNT / DICTIONARY_PATHn, in that order. */
    public static List<DictionaryRecord> readSettings(Properties settings) {
        List<DictionaryRecord> records = new ArrayList<>();
        if (settings == null) {
            return records;
        }
        int count = Integer.parseInt(settings.getProperty("DICTIONARY_COUNT", "0"));
        for (int i = 1; i <= count; i++) {
            String path = settings.getProperty("DICTIONARY_PATH" + i);
            if (path != null) {
                records.addAll(readFolder(new File(path), i));
            }
        }
        return records;
    }

    /** Reads the *.tsv record files of one dictionary folder. */
    public static List<DictionaryRecord> readFolder(File folder, int dictionary) {
        List<DictionaryRecord> records = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".tsv"));
        if (files == null) {
            return records;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                String[] header = null;
                for (String line : lines) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] values = line.split("\t", -1);
                    if (header == null) {
                        header = values;
                        continue;
                    }
                    Map<String, String> fields = new HashMap<>();
                    for (int c = 0; c < header.length && c < values.length; c++) {
                        if (!values[c].trim().isEmpty()) {
                            fields.put(header[c].trim(), values[c].trim());
                        }
                    }
                    records.add(new DictionaryRecord(fields, dictionary));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read dictionary records " + file, e);
            }
        }
        return records;
    }
}
