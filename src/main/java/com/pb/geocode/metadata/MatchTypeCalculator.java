/*
 * Derives a match-type label for a geocode candidate and stores it under the MATCH_TYPE custom
 * field of the candidate's address. apply checks its inputs and asks GeocodeUtils.canReturnByName
 * whether MATCH_TYPE may be returned. Only then does it run calculateMatchType, which hands the
 * precision code and the EXTENDED_RESULT_CODE custom value to a lazily built, shared
 * MatchTypeCalculatorInternal. That singleton walks an ordered table of precision-code fragments
 * to pick ADDRESS, STREET, ADMIN or POBOX. It turns ADDRESS into POI when the extended result code
 * holds a P, and otherwise falls back to NOMATCH.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.util.GeocodeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Generate code to represent the kind of match that occurred on the input address.
 * It maps a PrecisionCode and an extendedResultCode to a match type.
 * If the given PrecisionCode/ExtendedResultCode cant be mapped to a specific matchtype a matchtype "NOMATCH"
 * is assigned.
 *
 */
public class MatchTypeCalculator implements CandidateMetaDataAppender {

    public static final String MATCH_TYPE = "MATCH_TYPE";

    private static String calculateMatchType(Candidate candidate) {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(candidate.getPrecisionCode(), "Precisioncode must not be null");
        // The extended result code may be absent; toMatchType treats null and empty alike, so the
        // precision code alone then decides the result.
        return MatchTypeCalculatorInternal.getInstance()
                .toMatchType(candidate.getPrecisionCode(), candidate.getCustomFieldValue("EXTENDED_RESULT_CODE"))
                .toString();
    }

    @Override
    public void apply(Candidate candidate, Preferences preferences) {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(candidate.getAddress(), "Address must not be null");
        Objects.requireNonNull(candidate.getPrecisionCode(), "Precision code must not be null");
        Objects.requireNonNull(preferences, "Preferences must not be null");
        if (GeocodeUtils.canReturnByName(MATCH_TYPE, preferences)) {
            String matchType = calculateMatchType(candidate);
            // Creates the custom field map when the address has none, so the put below cannot hit
            // null; an existing MATCH_TYPE value is overwritten.
            if (candidate.getAddress().getCustomFields() == null) {
                candidate.getAddress().setCustomFields(new HashMap<>());
            }
            candidate.getAddress().getCustomFields().put(MATCH_TYPE, matchType);
        }
    }

    enum MatchType {
        ADDRESS, STREET, ADMIN, POBOX, POI, NOMATCH
    }

    private static class MatchTypeCalculatorInternal {

        /**
         * volatile lets the double-checked locking in getInstance publish a fully built instance
         * to other threads.
         */
        private static volatile MatchTypeCalculatorInternal calculator;

        /**
         * Insertion order is the match priority: toMatchType returns the first group with a
         * fitting entry, so ADDRESS is tried before STREET, ADMIN and POBOX, and the empty NOMATCH
         * list never matches.
         */
        Map<List<String>, MatchType> matchTypes;

        Map<String, Pattern> patternMap;

        private MatchTypeCalculatorInternal() {
            matchTypes = new LinkedHashMap<List<String>, MatchType>() {
                {
                    put(Arrays.asList("S8H", "S7H", "S6H", "S5H", "^S4H.*G$",
                            "S3H", "S2H", "S1H", "S0H", "SX"), MatchType.ADDRESS);
                    put(Arrays.asList("S8-", "S7-", "S6-", "S5-", "S3-",
                            "S2-", "S1-", "S4"), MatchType.STREET);
                    put(Arrays.asList("G3", "G4", "G1", "G2", "Z3", "Z2", "Z1",
                            "SL", "SG"), MatchType.ADMIN);
                    put(Arrays.asList("B"), MatchType.POBOX);
                    put(Collections.emptyList(), MatchType.NOMATCH);
                }
            };

            patternMap = new HashMap<>();
            // Only keys present here are full-string regex matches; every other table entry is a
            // plain substring test, so this key must equal the string used in the ADDRESS list.
            patternMap.put("^S4H.*G$", Pattern.compile("^S4H.*G$"));
        }

        public static MatchTypeCalculatorInternal getInstance() {
            if (calculator == null) {
                synchronized (MatchTypeCalculatorInternal.class) {
                    if (calculator == null) {
                        calculator = new MatchTypeCalculatorInternal();
                    }
                }
            }
            return calculator;
        }

        public MatchType toMatchType(String precisionCode, String extendedResultCode) {
            for (Map.Entry<List<String>, MatchType> matchType : matchTypes.entrySet()) {
                // Example: "S4HPNTSC-A" does not end in G, so the ^S4H.*G$ regex fails and no
                // other ADDRESS fragment is contained; STREET then matches through "S4". A code of
                // "G1" falls through to ADMIN.
                if (matchType.getKey().stream().anyMatch(x -> validatePrecisionCode(precisionCode, x))) {

                    // POI is reachable only from the ADDRESS group: "S5HPNTSC-A" with an extended
                    // code containing P yields POI, while a STREET match stays STREET whatever the
                    // extended code.
                    if (matchType.getValue().equals(MatchType.ADDRESS) && !StringUtils.isEmpty(extendedResultCode) && extendedResultCode.contains("P")) {
                        return MatchType.POI;
                    }
                    return matchType.getValue();
                }
            }
            return MatchType.NOMATCH;
        }

        private boolean validatePrecisionCode(String precisionCode, String eval) {
            // Check if pattern can be used or contains is sufficient

            // Get Pattern from Pattern Map
            Pattern pattern = patternMap.get(eval);
            if (pattern != null) {
                // If not null exists
                return pattern.matcher(precisionCode).matches();
            }
            // Pattern not found - do simple contains
            return precisionCode.contains(eval);
        }

    }
}
