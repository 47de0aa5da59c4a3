/*
 * Maps a candidate's precision code to a location-type label and stores it in the address's custom
 * fields under LOCATION_TYPE, when the preferences allow that field to be returned. apply checks
 * its inputs and the preference, and calculateLocationType looks the code up through the nested
 * enum. A missing custom-fields map is created before the write.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.Preferences;
import com.pb.geocode.util.GeocodeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LocationTypeCalculator implements CandidateMetaDataAppender {

    public static final String LOCATION_TYPE = "LOCATION_TYPE";


    @Override
    public void apply(Candidate candidate, Preferences preferences) {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(candidate.getAddress(), "Address must not be null");
        // Checked up front because the lookup calls contains on the code and would fail on null.
        Objects.requireNonNull(candidate.getPrecisionCode(), "Precision code must not be null");
        Objects.requireNonNull(preferences, "Preferences must not be null");

        if (GeocodeUtils.canReturnByName(LocationTypeCalculator.LOCATION_TYPE, preferences)) {
            String locationType = calculateLocationType(candidate);
            if (candidate.getAddress().getCustomFields() == null) {
                candidate.getAddress().setCustomFields(new HashMap<>());
            }
            candidate.getAddress().getCustomFields().put(LOCATION_TYPE, locationType);
        }
    }

    private String calculateLocationType(Candidate candidate) {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(candidate.getPrecisionCode(), "Precisioncode must not be null");
        return LocationType.toLocationType(candidate.getPrecisionCode()).description;
    }


    /**
     * Each constant pairs the label written out with the substrings that select it.
     */
    enum LocationType {
        ADDRESS_POINT("ADDRESS_POINT", Arrays.asList("S8H", "S6H")),
        ADRESS_POINT_INTERPOLATED("ADDRESS_INTERPOLATED", Arrays.asList("S7H", "S5H")),
        INTERSECTION("INTERSECTION", Arrays.asList("SX")),
        NEAR_BY_ADDRESS("NEAR_BY_ADDRESS", Arrays.asList("S8-", "S7-", "S6-", "S5-")),
        STREET_CENTER("STREET_CENTER", Arrays.asList("S4")),
        STREET_BLOCK("STREET_BLOCK", Arrays.asList("S3", "Z3", "SL")),
        POSTAL_CENTRE("POSTAL_CENTROID", Arrays.asList("S2", "S1", "Z2", "Z1", "B")),
        SUB_TOWN_CENTRE("SUB_TOWN_CENTROID", Arrays.asList("G4", "SG")),
        TOWN_CETNER("TOWN_CENTROID", Arrays.asList("G3")),
        ADMIN2("ADMIN2_CENTROID", Arrays.asList("G2")),
        ADMIN1("ADMIN1_CENTROID", Arrays.asList("G1")),
        NOLOCATION("NO_LOCATION", Collections.emptyList());

        private String description;
        private List<String> precisionCodes;

        LocationType(String description, List<String> precisionCodes) {
            this.description = description;
            this.precisionCodes = precisionCodes;
        }

        /**
         * Constants are tried in declaration order, and the first one whose substring list matches
         * anywhere in the code wins, so reordering changes results. "S5H" gives
         * ADDRESS_INTERPOLATED, while "S5-" lacks "S5H" and falls through to NEAR_BY_ADDRESS. A
         * code matching no substring yields NO_LOCATION, since NOLOCATION's empty list never
         * matches.
         */
        private static LocationType toLocationType(String precisionCode) {
            for (LocationType locationType : LocationType.values()) {
                if (locationType.precisionCodes.stream().anyMatch(x -> precisionCode.contains(x))) {
                    return locationType;
                }
            }
            return NOLOCATION;
        }
    }

}
