/*
 * Computes a score out of PERFECT_SCORE for a geocoding candidate and stores it, rounded, as the
 * MATCH_SCORE custom field of the candidate's address. apply takes parsed input values from the
 * response given at construction and passes them to a dispatcher, which picks one of three
 * scorers. A geographic scorer checks area names only. A scorer driven by the candidate's
 * MATCH_CODE handles USA candidates, and a scorer driven by the candidate's matched-field flags
 * handles all others. Every scorer starts at PERFECT_SCORE and subtracts per-field penalties from
 * applyPenalty, which looks up a weight and a rate by ScoredFields ordinal in shared static lists.
 */
package com.pb.geocode.metadata;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.util.GeocodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is bound to one response and geocode type and can score many candidates. The
 * scoring helpers are static, so they share only the static weight and rate lists.
 */
public class MatchScoreCalculator implements CandidateMetaDataAppender {

    /**
     * Key in the preferences' custom preferences that holds the input country; both the USA and
     * non-USA scorers treat an empty or missing value as no input country.
     */
    public static final String INTERNAL_GEOCODE_TYPE = "INTERNAL_GEOCODE_TYPE";
    public static final String INTERNAL_INPUT_COUNTRY = "INTERNAL_INPUT_COUNTRY";
    /**
     * Used both as the field name checked with GeocodeUtils.shouldReturnField and as the custom
     * field key under which the rounded score is written.
     */
    public static final String MATCH_SCORE = "MATCH_SCORE";

    /**
     * Starting score; the eleven weights below add up to exactly this value
     * (8+8+12+10+12+2.5+15+15+5+7.5+5 = 100).
     */
    public static final double PERFECT_SCORE = 100.0;
    private static final Logger logger = LoggerFactory.getLogger(MatchScoreCalculator.class);
    /**
     * Custom-field keys read from the candidate address: TYPE by the USA scorer, PREDIR and
     * POSTDIR by both the USA and non-USA scorers.
     */
    private static final String TYPE = "THOROUGHFARE_TYPE";
    private static final String PREDIR = "PRE_DIRECTIONAL";
    private static final String POSTDIR = "POST_DIRECTIONAL";

    /**
     * Base weight per field, indexed by ScoredFields ordinal, so each list must hold exactly one
     * entry per enum constant, in enum order; applyPenalty multiplies it by a rate from one of the
     * two lists below.
     */
    protected static List<Double> weights = new ArrayList<>(ScoredFields.values().length);
    protected static List<Double> correctionPenaltyRates = new ArrayList<>(ScoredFields.values().length);
    protected static List<Double> noInputPenaltyRates = new ArrayList<>(ScoredFields.values().length);
    /**
     * Extra weight that applyPenalty adds when the candidate has no postal code, only for fields
     * ordered before PLACE_NAME (COUNTRY through POST_CODE).
     */
    private static double noOutPostcodePenalty = 3.0;
    /**
     * Subtracted up front when a geographic result stands in for a requested address match;
     * postalFallbackPenalty does the same for postal-level results, so either fallback limits the
     * score to at most 50.
     */
    private static double geoFallbackPenalty = 50.0;
    private static double postalFallbackPenalty = 50.0;

    static {
        // See ScoredFields enum for indexing into weights and penalty rate arrays...
        weights.add(8.0);
        // Index 1, AREA_NAME1; the add above is index 0, COUNTRY, and the rest follow the enum
        // order up to UNIT_NUMBER at index 10.
        weights.add(8.0);
        weights.add(12.0);
        weights.add(10.0);
        weights.add(12.0);
        weights.add(2.5);
        weights.add(15.0);
        weights.add(15.0);
        weights.add(5.0);
        weights.add(7.5);
        weights.add(5.0);

        // Penalty multipliers when value was input but is incorrect in output.
        // See ScoredFields enum for indexing into weights and penalty rate arrays...
        correctionPenaltyRates.add(1.0);
        correctionPenaltyRates.add(0.5);
        correctionPenaltyRates.add(0.5);
        correctionPenaltyRates.add(0.5);
        correctionPenaltyRates.add(0.75);
        correctionPenaltyRates.add(1.0);
        // STREET_NAME: a wrong street name costs 15.0 * 0.75 = 11.25 points.
        correctionPenaltyRates.add(0.75);
        correctionPenaltyRates.add(0.75);
        correctionPenaltyRates.add(1.0);
        correctionPenaltyRates.add(1.0);
        correctionPenaltyRates.add(0.5);

        // Penalty multipliers when value not input but is present in output
        // See ScoredFields enum for indexing into weights and penalty rate arrays...
        noInputPenaltyRates.add(1.0);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(0.2);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(0.25);
        noInputPenaltyRates.add(1.0);
        // STREET_TYPE: a street type present only in the output costs 7.5 * 0.33 = 2.475 points.
        noInputPenaltyRates.add(0.33);
        noInputPenaltyRates.add(0.25);

    }

    /**
     * Consulted only in apply, where it selects the scoring path; GEOGRAPHIC, POSTAL and ADDRESS
     * each change the outcome.
     */
    private GeocodeType type;
    /**
     * Its custom values serve as the parsed input map for every candidate scored by apply.
     */
    private Response response;

    public MatchScoreCalculator(Response response, GeocodeType type) {
        this.type = type;
        this.response = response;
    }

    /**
     * Dispatches on country and type. For USA candidates, GEOGRAPHIC requests and precision codes
     * starting with 'G' go to the geographic scorer, the latter with the fallback penalty, and the
     * rest go to the MATCH_CODE scorer. Non-USA candidates go to calculateMatchScoreInternal.
     * Throws NullPointerException when a required argument or the address is null.
     */
    private static Double calculateMatchScore(final Candidate candidate, final Map<String, String> parsedAddress, final Preferences preferences, final GeocodeType type) {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(parsedAddress, "Parsed address must not be null");
        Objects.requireNonNull(preferences, "Preferences must not be null");
        Objects.requireNonNull(candidate.getAddress(), "Address must not be null");
        // Exact, case-sensitive comparison, so a country of "usa" takes the non-USA path.
        if ("USA".equals(candidate.getAddress().getCountry())) {
            boolean isPostal = GeocodeType.POSTAL.equals(type);

            boolean isGeographic = GeocodeType.GEOGRAPHIC.equals(type);
            // Clears any GEOGRAPHIC entry from the address custom fields before scoring; this runs
            // for every USA candidate, whatever the geocode type.
            candidate.getAddress().getCustomFields().remove(GeocodeType.GEOGRAPHIC.name());
            String resultCode = candidate.getPrecisionCode();
            // A GEOGRAPHIC request is scored without the fallback penalty; an empty or null
            // precision code skips the 'G' test and falls through to the MATCH_CODE scorer.
            if (isGeographic) {
                return calculateMatchScoreGeographic(candidate, parsedAddress, false);
            } else if (StringUtils.isNotEmpty(resultCode) && resultCode.charAt(0) == 'G') {
                return calculateMatchScoreGeographic(candidate, parsedAddress, true);
            }
            // isPostal tells that scorer to skip the postal-fallback check and return
            // PERFECT_SCORE unless the match code is empty or starts with 'E'.
            return calculateMatchScore(parsedAddress, candidate.getCustomFieldValue("MATCH_CODE"), isPostal, candidate.getAddress(), preferences, candidate.getPrecisionCode());
        }
        // Non-USA candidates
        return calculateMatchScoreInternal(candidate, parsedAddress, preferences, type);
    }

    /**
     * Scores non-USA candidates from the candidate's own matched-field flags rather than from a
     * match code. Precision codes starting with 'Z' and 'G' return early. Every other code is
     * scored field by field in ScoredFields order, with the running total logged at TRACE level.
     */
    private static Double calculateMatchScoreInternal(final Candidate mmCand, final Map<String, String> parsedAddress, final Preferences preferences, final GeocodeType geocodeType) {
        String outPC = mmCand.getPostCode1();

        logger.trace(parsedAddress.toString());

        boolean streetMatchRequested = GeocodeType.ADDRESS.equals(geocodeType);

        String inputCountry = preferences.getCustomPreferences().get(INTERNAL_INPUT_COUNTRY);
        boolean inputCountryNull = StringUtils.isEmpty(inputCountry);
        // Also true when the input country is empty and the candidate has a country, so
        // countryAffected below already covers the empty case.
        boolean inputCountryBad = !StringUtils.equalsIgnoreCase(mmCand.getCountry(), inputCountry);
        boolean noOutputPostcode = (outPC == null || outPC.isEmpty());

        double totalPenalty = 0.0;

        String resultCode = mmCand.getPrecisionCode();
        // Postal-level result: 50 when an ADDRESS match was requested, 100 otherwise, with no
        // per-field checks.
        if (resultCode != null && resultCode.charAt(0) == 'Z') {
            return streetMatchRequested ? PERFECT_SCORE - postalFallbackPenalty : PERFECT_SCORE;
        } else if (resultCode != null && resultCode.charAt(0) == 'G') {

            // Check area name(s) only for computing the geographic score.

            // First apply geo-fallback penalty (only if an address match was requested)
            totalPenalty = streetMatchRequested ? geoFallbackPenalty : 0.0;

            // Add in any penalties for AreaName misses.
            totalPenalty += applyPenalty(ScoredFields.AREA_NAME3, false, mmCand.getMatchedFields().isMatchOnAreaName3(), mmCand.getAreaName3(), mmCand.getAreaName3());
            // The candidate value is passed as both input and output, so each area name adds its
            // correction penalty only when it is present and its matched flag is false. For
            // example, a missed AreaName3 costs 12.0 * 0.5 = 6, giving 100 - 50 - 6 = 44 for an
            // address request.
            totalPenalty += applyPenalty(ScoredFields.AREA_NAME1, false, mmCand.getMatchedFields().isMatchOnAreaName1(), mmCand.getAreaName1(), mmCand.getAreaName1());

            return PERFECT_SCORE - totalPenalty;
        }

        // Subtract points for inputs that don't match

        boolean countryAffected = inputCountryBad | inputCountryNull;

        // COUNTRY has weight 8.0 and both rates 1.0; with no input country but a candidate country
        // it costs 8, or 11 when the candidate has no postcode.
        totalPenalty += applyPenalty(ScoredFields.COUNTRY, noOutputPostcode, !countryAffected, inputCountry, mmCand.getCountry());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.COUNTRY, totalPenalty));

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME3, noOutputPostcode, mmCand.getMatchedFields().isMatchOnAreaName3(), parsedAddress.get("PARSED_INPUT_AREA_NAME_3"), mmCand.getAreaName3());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.AREA_NAME3, totalPenalty));

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME1, noOutputPostcode, mmCand.getMatchedFields().isMatchOnAreaName1(), parsedAddress.get("PARSED_INPUT_AREA_NAME_1"), mmCand.getAreaName1());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.AREA_NAME1, totalPenalty));

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME4, noOutputPostcode, mmCand.getMatchedFields().isMatchOnAreaName4(), parsedAddress.get("PARSED_INPUT_AREA_NAME_4"), mmCand.getAreaName4());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.AREA_NAME4, totalPenalty));

        // POST_CODE also gets the no-postcode bump: when a postcode was input but the candidate
        // has none, the cost is (12.0 + 3.0) * 0.75 = 11.25, because input-only values take the
        // correction rate whatever the match flag says.
        totalPenalty += applyPenalty(ScoredFields.POST_CODE, noOutputPostcode, mmCand.getMatchedFields().isMatchOnPostCode1(), parsedAddress.get("PARSED_INPUT_POST_CODE_1"), mmCand.getPostCode1());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.POST_CODE, totalPenalty));

        // From PLACE_NAME onward no postcode bump applies, since these ordinals are not below
        // PLACE_NAME's.
        totalPenalty += applyPenalty(ScoredFields.PLACE_NAME, noOutputPostcode, mmCand.getMatchedFields().isMatchOnPlaceName(), parsedAddress.get("PARSED_INPUT_PLACE_NAME"), mmCand.getPlaceName());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.PLACE_NAME, totalPenalty));

        totalPenalty += applyPenalty(ScoredFields.STREET_NAME, noOutputPostcode, mmCand.getMatchedFields().isMatchOnStreetName(), parsedAddress.get("PARSED_INPUT_STREET_NAME"), mmCand.getStreetName());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.STREET_NAME, totalPenalty));

        totalPenalty += applyPenalty(ScoredFields.ADDRESS_NUMBER, noOutputPostcode, mmCand.getMatchedFields().isMatchOnAddressNumber(), parsedAddress.get("PARSED_INPUT_ADDRESS_NUMBER"),
                mmCand.getAddressNumber());
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.ADDRESS_NUMBER, totalPenalty));

        // Candidate directionals are stored in custom fields.
        double dirPenalty = applyPenalty(ScoredFields.DIRECTIONAL, noOutputPostcode, mmCand.getMatchedFields().isMatchOnStreetDirectional(), parsedAddress.get("PARSED_INPUT_STREET_PRE_DIRECTIONAL"),
                mmCand.getCustomFieldValue(PREDIR));
        // The post-directional is scored only when the pre-directional cost nothing, so at most
        // one DIRECTIONAL penalty (weight 5.0, both rates 1.0) is added.
        if (dirPenalty == 0.0) {
            dirPenalty = applyPenalty(ScoredFields.DIRECTIONAL, noOutputPostcode, mmCand.getMatchedFields().isMatchOnStreetDirectional(), parsedAddress.get("PARSED_INPUT_STREET_POST_DIRECTIONAL"),
                    mmCand.getCustomFieldValue(POSTDIR));
        }
        totalPenalty += dirPenalty;
        logger.trace(String.format("field %s totalPenalty=%s", ScoredFields.DIRECTIONAL, totalPenalty));

        // Use the pre type, falling back to the post type when the candidate has no pre type.
        String type = parsedAddress.get("PARSED_INPUT_STREET_PRE_TYPE");
        String candType = mmCand.getCustomFieldValue("PRE_THOROUGHFARE_TYPE");
        // Input and candidate types switch together, so a pre type is compared with a pre type and
        // a post type with a post type.
        if (candType == null || candType.isEmpty()) {
            type = parsedAddress.get("PARSED_INPUT_STREET_POST_TYPE");
            candType = mmCand.getCustomFieldValue("POST_THOROUGHFARE_TYPE");
        }

        totalPenalty += applyPenalty(ScoredFields.STREET_TYPE, noOutputPostcode, mmCand.getMatchedFields().isMatchOnStreetType(), type, candType);

        String unit = mmCand.getUnitValue();
        // Case-insensitive comparison of the candidate unit with the input unit; two nulls count
        // as matching.
        boolean unitMatches = StringUtils.equalsIgnoreCase(unit, parsedAddress.get("PARSED_INPUT_UNIT_VALUE"));

        // Apply unit penalties.
        totalPenalty += applyPenalty(ScoredFields.UNIT_NUMBER, noOutputPostcode, unitMatches, parsedAddress.get("PARSED_INPUT_UNIT_VALUE"), mmCand.getUnitValue());

        return PERFECT_SCORE - totalPenalty;
    }

    /**
     * Scores USA candidates from the MATCH_CODE string. Its first character decides fallback or
     * no-match handling and whether the address number matched. The next two characters are read
     * as numbers whose set bits mark misses, and penalties then follow the same ScoredFields order
     * as the non-USA scorer.
     */
    private static Double calculateMatchScore(final Map<String, String> parsedInputValues, final String matchCode,
                                              boolean isPostalGeocode, final Address address, final Preferences preferences, final String precisionCode) {
        boolean matchedPreDir = false;
        boolean matchedPostDir = false;
        boolean matchedPostCode1 = false;
        boolean matchedAreaName1 = false;
        boolean matchedAreaName3 = false;
        boolean matchedAddressNumber = false;
        boolean matchedStreetType = false;
        boolean matchedStreetName = false;
        boolean matchedPlaceName = false;

        // Null preferences leave this false, so the country is then treated as input and never
        // penalized.
        boolean nullInputCountry = preferences != null &&
                StringUtils.isEmpty(preferences.getCustomPreferences().get(INTERNAL_INPUT_COUNTRY));

        // An empty or null match code scores 0 before any other check.
        if (StringUtils.isEmpty(matchCode)) {
            return 0.0;
        }

        Character zeroChar = matchCode.charAt(0);

        // Apply a penalty for postal fallback or results that weren't exact matches,
        // unless it comes from postal only
        if (!isPostalGeocode && precisionCode != null && (precisionCode.charAt(0) == 'Z' ||
                (precisionCode.length() < 10 && (zeroChar == 'Z' || zeroChar == 'E')))) {
            // Non-postal requests score 100 - 50 = 50 when the precision code starts with 'Z', or
            // when it is shorter than 10 characters and the match code starts with 'Z' or 'E'.
            return PERFECT_SCORE - postalFallbackPenalty;
        } else if (zeroChar == 'E') {
            return 0.0; // return zero score if there is no match at all
        }

        // Codes of three or more characters carry two bit characters; a code shorter than two
        // characters, or a two-character code not starting with 'Z', leaves every flag below
        // false.
        if (matchCode.length() >= 3) {
            matchedAddressNumber = zeroChar == 'S' || zeroChar == 'A' || zeroChar == 'J'
                    || zeroChar == 'Q' || zeroChar == 'T' || zeroChar == 'U';
            Character aChar = matchCode.charAt(1);
            // Character.getNumericValue maps '0'-'9' to 0-9, letters to 10 and up, and characters
            // with no numeric value to -1, which sets every bit. For example, '6' (binary 110)
            // leaves the postcode matched but marks AreaName3 and AreaName1 missed.
            int iMatchBits = Character.getNumericValue(aChar);
            matchedPostCode1 = (iMatchBits & 1) == 0;
            matchedAreaName3 = (iMatchBits & 2) == 0;
            matchedAreaName1 = (iMatchBits & 4) == 0;

            aChar = matchCode.charAt(2);
            iMatchBits = Character.getNumericValue(aChar);
            matchedStreetType = (iMatchBits & 1) == 0;
            matchedPreDir = (iMatchBits & 2) == 0;
            matchedPostDir = (iMatchBits & 4) == 0;
            // A third character of 'F' (15) marks street type, both directionals and street name
            // missed, while '0' marks all four matched.
            matchedStreetName = (iMatchBits & 8) == 0;

            // Place name counts as matched for every code of three or more characters.
            matchedPlaceName = true;
            if ((zeroChar == 'X') || (zeroChar == 'Y')) {
                if (matchCode.length() == 4) {

                }
            }

        } else if (matchCode.length() >= 2 && zeroChar == 'Z') {
            // A two-character 'Z' code decodes only the postcode and area bits, leaving the
            // street-level flags false.
            int iMatchBits = Character.getNumericValue(matchCode.charAt(1));
            matchedPostCode1 = (iMatchBits & 1) == 0;
            matchedAreaName3 = (iMatchBits & 2) == 0;
            matchedAreaName1 = (iMatchBits & 4) == 0;
        }

        // Clarification on matchedAreaName4, in particular for international admin area 4 (urbanizations)
        boolean matchedAreaName4 = true;

        // TODO: use something other than literal constants here
        if ("PR".equalsIgnoreCase(address.getAreaName1())) {
            // The AreaName4 comparison runs only when the candidate's AreaName1 is "PR" (ignoring
            // case); elsewhere AreaName4 stays matched. Two empty values match, one empty value
            // misses, and two present values must be equal ignoring case.
            String urb = address.getAreaName4();
            String inUrb = parsedInputValues.get("PARSED_INPUT_AREA_NAME_4");

            if ((urb == null || urb.isEmpty())) {
                if ((inUrb == null || inUrb.isEmpty())) {
                    matchedAreaName4 = true;
                } else {
                    matchedAreaName4 = false;
                }
            } else {
                if ((inUrb == null || inUrb.isEmpty())) {
                    matchedAreaName4 = false;
                } else {
                    matchedAreaName4 = StringUtils.equalsIgnoreCase(inUrb, urb);
                }
            }
        }

        String outPC = address.getPostCode1();
        // Passed to every applyPenalty call below, adding 3.0 to the weight of COUNTRY through
        // POST_CODE.
        boolean noOutputPostCode = (outPC == null || outPC.isEmpty());

        String preDir = address.getCustomFields().get(PREDIR);
        String postDir = address.getCustomFields().get(POSTDIR);
        String type = address.getCustomFields().get(TYPE);
        String place = address.getPlaceName();

        // Postal geocodes that pass the 'E' check score 100 without any field penalties.
        if (isPostalGeocode) {
            return PERFECT_SCORE;
        }

        /**
         *
         * Start of scoring code that applies "penalties" to fields that didn't match.
         *
         */

        // Start with perfect score. For each "miss" we apply a penalty
        double totalPenalty = 0.0;

        // Country is penalized only when no input country was set. The input is then null, so a
        // candidate country costs the full no-input rate: 8 points, or 11 without a postcode.
        String inputCountry = nullInputCountry ? null : parsedInputValues.get("PARSED_INPUT_COUNTRY");
        boolean didCountryMatch = !nullInputCountry;
        if (!didCountryMatch) {
            totalPenalty += applyPenalty(ScoredFields.COUNTRY, noOutputPostCode, didCountryMatch, inputCountry, address.getCountry());
        }

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME3, noOutputPostCode, matchedAreaName3, parsedInputValues.get("PARSED_INPUT_AREA_NAME_3"), address.getAreaName3());

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME1, noOutputPostCode, matchedAreaName1, parsedInputValues.get("PARSED_INPUT_AREA_NAME_1"), address.getAreaName1());

        totalPenalty += applyPenalty(ScoredFields.AREA_NAME4, noOutputPostCode, matchedAreaName4, parsedInputValues.get("PARSED_INPUT_AREA_NAME_4"), address.getAreaName4());

        totalPenalty += applyPenalty(ScoredFields.POST_CODE, noOutputPostCode, matchedPostCode1, parsedInputValues.get("PARSED_INPUT_POST_CODE_1"), address.getPostCode1());

        totalPenalty += applyPenalty(ScoredFields.PLACE_NAME, noOutputPostCode, matchedPlaceName, parsedInputValues.get("PARSED_INPUT_PLACE_NAME"), place);

        totalPenalty += applyPenalty(ScoredFields.STREET_NAME, noOutputPostCode, matchedStreetName, parsedInputValues.get("PARSED_INPUT_STREET_NAME"), address.getStreetName());

        totalPenalty += applyPenalty(ScoredFields.ADDRESS_NUMBER, noOutputPostCode, matchedAddressNumber, parsedInputValues.get("PARSED_INPUT_ADDRESS_NUMBER"),
                address.getAddressNumber());

        // Only one directional is scored: a missed pre-directional takes precedence, and the
        // post-directional counts only when the pre-directional matched.
        if (!matchedPreDir) {
            totalPenalty += applyPenalty(ScoredFields.DIRECTIONAL, noOutputPostCode, matchedPreDir, parsedInputValues.get("PARSED_INPUT_STREET_PRE_DIRECTIONAL"), preDir);
        } else if (!matchedPostDir) {
            totalPenalty += applyPenalty(ScoredFields.DIRECTIONAL, noOutputPostCode, matchedPostDir, parsedInputValues.get("PARSED_INPUT_STREET_POST_DIRECTIONAL"), postDir);
        }

        String inType = parsedInputValues.get("PARSED_INPUT_STREET_PRE_TYPE");
        // Only the input type falls back to the post type; the candidate type always comes from
        // the THOROUGHFARE_TYPE custom field.
        if (inType == null || inType.isEmpty()) {
            inType = parsedInputValues.get("PARSED_INPUT_STREET_POST_TYPE");
        }
        totalPenalty += applyPenalty(ScoredFields.STREET_TYPE, noOutputPostCode, matchedStreetType, inType, type);

        String unit = address.getUnitValue();
        // Unit is scored only when the candidate has one. An absent input unit then costs the
        // no-input rate 5.0 * 0.25 = 1.25, and a different input unit costs 5.0 * 0.5 = 2.5.
        if (unit != null && !unit.isEmpty()) {
            String parsedUnit = parsedInputValues.get("PARSED_INPUT_UNIT_VALUE");
            boolean unitMatches = parsedUnit != null && parsedUnit.equalsIgnoreCase(unit);
            totalPenalty += applyPenalty(ScoredFields.UNIT_NUMBER, noOutputPostCode, unitMatches, parsedUnit, unit);
        }

        return PERFECT_SCORE - totalPenalty;

    }

    /**
     * Subtract points for field based on whether it matched.
     *
     * @param field              The field to apply the penalty to.
     * @param noOutputPostcode   The was no output postal code.
     * @param matches            Whether or not the field from the input matches the field from the output.
     * @param input              The input value of the field.
     * @param output             The output value of the field.
     */
    private static double applyPenalty(ScoredFields field, boolean noOutputPostcode, boolean matches, String input, String output) {
        double penalty;
        int idx = field.ordinal();
        double weight = weights.get(idx);

        // For example, POST_CODE with no output postcode uses weight 12.0 + 3.0 = 15.0.
        if (noOutputPostcode && idx < ScoredFields.PLACE_NAME.ordinal()) {
            weight += noOutPostcodePenalty;
        }
        // Four cases set the cost. Both values empty costs nothing. Both present costs nothing
        // when matched and weight * correction rate otherwise. Input only costs weight *
        // correction rate, and output only costs weight * no-input rate, whatever matches says.
        if ((input != null && !input.isEmpty()) || (output == null || output.isEmpty())) {
            if ((output != null && !output.isEmpty()) || (input == null || input.isEmpty())) {
                if (matches) {  // This treats empty input and empty output - is this desired?
                    penalty = 0.0;
                } else {
                    if ((input == null || input.isEmpty()) || (output == null || output.isEmpty())) {
                        penalty = 0.0;
                    } else {
                        penalty = weight * correctionPenaltyRates.get(idx);
                    }
                }
            } else {
                penalty = weight * correctionPenaltyRates.get(idx);
            }
        } else {
            penalty = weight * noInputPenaltyRates.get(idx);
        }
        return penalty;
    }

    /**
     * Calculate match score for geographic fallback scenario. It gets here either for the case of
     * geographic or address match results (indicated by isGeographicFallback = true) that
     * ultimately fell back to geographic.
     *
     * @param candidate The candidate from which we want the match score.
     * @param parsedAddress The parsed input address.
     * @param isGeographicFallback Whether we need to apply geo-fallback penalty.
     *
     * @return Match score for geographic candidate.
     */
    private static double calculateMatchScoreGeographic(Candidate candidate, Map<String, String> parsedAddress, boolean isGeographicFallback) {
        String outputAreaName1 = candidate.getAreaName1();
        String outputAreaName3 = candidate.getAreaName3();
        double totalPenalty;

        // Geographic requests start from a penalty of 0; fallbacks from an address search start
        // from 50.
        totalPenalty = !isGeographicFallback ? 0.0 : geoFallbackPenalty;

        String parsedCity = parsedAddress.get("PARSED_INPUT_AREA_NAME_3");
        String parsedState = parsedAddress.get("PARSED_INPUT_AREA_NAME_1");

        boolean matchedAreaName3 = true;
        // An empty parsed city counts as matched; applyPenalty then charges the no-input rate if
        // the candidate has a city, 12.0 * 0.25 = 3.
        if (!StringUtils.isEmpty(parsedCity)) {
            matchedAreaName3 = parsedCity.equalsIgnoreCase(outputAreaName3);
        }

        boolean matchedAreaName1 = true;
        if (!StringUtils.isEmpty(parsedState)) {
            // The state is compared ignoring case; a mismatch costs 8.0 * 0.5 = 4.
            matchedAreaName1 = parsedState.equalsIgnoreCase(outputAreaName1);
        }

        // Apply area name penalties to total result.
        totalPenalty += applyPenalty(ScoredFields.AREA_NAME3, false, matchedAreaName3, parsedCity, outputAreaName3);
        totalPenalty += applyPenalty(ScoredFields.AREA_NAME1, false, matchedAreaName1, parsedState, outputAreaName1);

        return PERFECT_SCORE - totalPenalty;
    }

    /**
     * Requires a non-null precision code up front, and skips scoring entirely unless MATCH_SCORE
     * is among the fields the preferences ask for.
     */
    @Override
    public void apply(Candidate candidate, Preferences preferences) throws GeocodingException {
        Objects.requireNonNull(candidate, "Candidate must not be null");
        Objects.requireNonNull(candidate.getAddress(), "Address must not be null");
        Objects.requireNonNull(candidate.getPrecisionCode(), "Precision code must not be null");
        Objects.requireNonNull(preferences, "Preferences must not be null");

        if (GeocodeUtils.shouldReturnField(MATCH_SCORE, preferences)) {
            Double matchScore = calculateMatchScore(candidate, response.getCustomValues(), preferences, type);
            if (matchScore == null) {
                throw new GeocodingException(String.format("Unable to calculate %s,  required field", MATCH_SCORE),
                        ExceptionCode.INTERNAL_ERROR);
            }
            // A missing custom field map is created here so that the score has somewhere to be
            // stored.
            if (candidate.getAddress().getCustomFields() == null) {
                candidate.getAddress().setCustomFields(new HashMap<>());
            }
            // Math.round rounds half up to a long, so 88.75 is stored as "89" and 44.5 as "45".
            candidate.getAddress().getCustomFields().put(MATCH_SCORE, String.valueOf(Math.round(matchScore)));
        }
    }

    /**
     * DO NOT REORDER ENUM!
     *
     * This will mess up the field indexing into the weights and penalty multiplier arrays.
     */
    public enum ScoredFields {
        /**
         * Ordinals 0 through 10 index the three static lists; PLACE_NAME's ordinal, 5, also bounds
         * the no-postcode bump in applyPenalty.
         */
        COUNTRY, AREA_NAME1, AREA_NAME3, AREA_NAME4, POST_CODE, PLACE_NAME, STREET_NAME, ADDRESS_NUMBER, DIRECTIONAL, STREET_TYPE, UNIT_NUMBER;
    }
}
