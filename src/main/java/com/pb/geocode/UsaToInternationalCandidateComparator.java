package com.pb.geocode;

import com.mapinfo.geocode.api.Candidate;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UsaToInternationalCandidateComparator implements
		Comparator<Candidate> {

	private Set<String> availableCountrySet = new HashSet<String>();

	private boolean preferADoverUD;

	/**
	 * The countries are copied, so later changes to the caller's set have no effect, and a null
	 * set throws. preferADoverUD starts as true.
	 */
	public UsaToInternationalCandidateComparator(Set<String> availableCountries) {
		this.availableCountrySet.addAll(availableCountries);
		preferADoverUD = true;
	}

	/**
	 * Compares two candidates for best match with usaCand from USA and
	 * intlCand from another country.
	 * 
	 * @param usaCand
	 *            from USA
	 * @param intlCand
	 *            from another country
	 */
	@Override
	public int compare(Candidate usaCand, Candidate intlCand) {
		// A second candidate from USA always makes the first one win, before any precision code is
		// read.
		if ("USA".equals(intlCand.getCountry())) {
			return -1;
		}
		// The first character of the precision code is the match type. An empty code throws here.
		char usaMatchType = usaCand.getPrecisionCode().charAt(0);
		if (usaMatchType != intlCand.getPrecisionCode().charAt(0)) {
			return compareGeographicToStreet(usaCand, intlCand);
		}
		if (usaMatchType == 'S') {
			return compareStreetMatches(usaCand, intlCand);
		}
		if (usaMatchType == 'G') {
			return compareGeographicMatches(usaCand, intlCand);
		}
		// With the same match type other than 'S' or 'G', only membership in the available-country
		// set decides.
		return compareCountryAvailability(usaCand, intlCand);
	}

	protected int compareStreetMatches(Candidate usaCand, Candidate intlCand) {
		String usaPrec = usaCand.getPrecisionCode();
		String intlPrec = intlCand.getPrecisionCode();
		int usaMisses = countMisses(usaPrec);
		int intlMisses = countMisses(intlPrec);
		// The USA candidate loses outright with more than three '-' misses, or with exactly three
		// and neither 'N' nor 'C', whatever the other candidate holds. && binds tighter than ||.
		if (usaMisses > 3 || usaMisses == 3 && usaPrec.indexOf('N') < 0
				&& usaPrec.indexOf('C') < 0) {
			return 1;
		}
		if (usaMisses < intlMisses) {
			return -1;
		}
		if (intlMisses < usaMisses) {
			return 1;
		}
		if (usaCand.getPrecisionLevel() > intlCand.getPrecisionLevel()) {
			return -1;
		}
		if (usaCand.getPrecisionLevel() < intlCand.getPrecisionLevel()) {
			return 1;
		}
		// Codes of different length tie without comparing their final characters.
		if (usaPrec.length() != intlPrec.length()) {
			return 0;
		}
		char usaMatchType = usaPrec.charAt(0);
		char intlMatchType = intlPrec.charAt(0);
		usaMatchType = usaPrec.charAt(usaPrec.length() - 1);
		intlMatchType = intlPrec.charAt(intlPrec.length() - 1);
		if (usaMatchType == intlMatchType) {
			return 0;
		}
		// Equal final characters tie. Otherwise the USA candidate wins only when its final
		// character is 'A', or 'U' when the flag is false; any other character loses.
		if (preferADoverUD) {
			if (usaMatchType == 'A') {
				return -1;
			}
			return 1;
		} else {
			if (usaMatchType == 'U') {
				return -1;
			}
			return 1;
		}
	}

	protected int compareGeographicMatches(Candidate usaCand, Candidate intlCand) {
		int firstPrec = usaCand.getPrecisionLevel();
		int secondPrec = intlCand.getPrecisionLevel();
		// Unlike street matches, the lower precision level wins here, and equal levels never
		// return 0.
		if (firstPrec != secondPrec) {
			if (firstPrec > secondPrec) {
				return 1;
			}
			if (firstPrec < secondPrec) {
				return -1;
			}
		}
		// Same precision: favor the USA candidate only when the
		// international city has rank 10
		if ("10".equals(intlCand.getCustomFieldValue("CITYRANK"))) {
			return -1;
		}
		return 1;
	}

	protected int compareCountryAvailability(Candidate first, Candidate second) {
		boolean firstAvailable = availableCountrySet.contains(first.getCountry());
		boolean secondAvailable = availableCountrySet.contains(second.getCountry());
		if (firstAvailable && !secondAvailable) {
			return -1;
		}
		if (secondAvailable && !firstAvailable) {
			return 1;
		}
		return 0;
	}

	/**
	 * Special case for when one candidate is Geographic and the other is Street.
	 * 
	 * @param usaCand
	 *            from USA
	 * @param intlCand
	 *            from another country
	 * @return -1 if usaCand is better 1 if intlCand is better 0 if they are
	 *         equal
	 */
	protected int compareGeographicToStreet(Candidate usaCand, Candidate intlCand) {
		int preferFirst = 0;
		int preferSecond = 0;
		String usaPrec = usaCand.getPrecisionCode();
		String intlPrec = intlCand.getPrecisionCode();
		// A geographic USA candidate keeps score 0, so it loses whenever the street candidate has
		// any of C, Z, H or N, and ties otherwise.
		if (usaPrec.charAt(0) == 'G') {
			preferSecond = adjustByPrecision(intlPrec, preferSecond);
		} else {
			int usaMisses = StringUtils.countMatches(usaPrec, '-');
			// This is the same cutoff as for two street matches, except that a 'C' does not save a
			// code with exactly three misses.
			if (usaMisses > 3 || usaMisses == 3
					&& usaCand.getPrecisionCode().indexOf('N') < 0) {
				return 1;
			}
			preferSecond = adjustByRank(
					intlCand.getCustomFieldValue("CITYRANK"), preferSecond);
			preferFirst = adjustByPrecision(usaPrec, preferFirst);
		}
		if (preferFirst > preferSecond) {
			return -1;
		}
		if (preferFirst < preferSecond) {
			return 1;
		}
		return 0;
	}

	/**
	 * Take the City Ranking from the international candidate, and bump its score
	 * up if it is BIG
	 * 
	 * @param rank
	 *            City ranking of the international candidate
	 * @param initVal
	 *            Initial score from the international candidate
	 * @return Score adjusted by city ranking
	 */
	protected int adjustByRank(String rank, int initVal) {
		// Starting from 0, rank "1" gives 2, rank "10" gives 0, any other non-empty rank gives 1,
		// and null or empty leaves 0.
		int value = initVal;
		if (rank == null || rank.isEmpty()) {
			return value;
		}
		value++;
		if ("10".equals(rank)) {
			value--;
		}
		if ("1".equals(rank)) {
			value++;
		}
		return value;
	}

	/**
	 * Increment the score once for each of the codes C, Z, H and N found after
	 * the first position of the precision code
	 * 
	 * @param precision
	 *            Precision code associated with the candidate
	 * @param initVal
	 *            Initial score
	 * @return Score adjusted by the Quality of the match
	 */
	protected int adjustByPrecision(String precision, int initVal) {
		int value = initVal;
		// indexOf > 0 skips the first character, and each letter counts once. A code with C and N
		// after position 0 adds 2.
		if (precision.indexOf('C') > 0) {
			value++;
		}
		if (precision.indexOf('Z') > 0) {
			value++;
		}
		if (precision.indexOf('H') > 0) {
			value++;
		}
		if (precision.indexOf('N') > 0) {
			value++;
		}
		return value;
	}

	/**
	 * Count the number of places where the input missed
	 * 
	 * @param precision
	 *            Precision code of the candidate
	 * @return Number of places where components missed
	 */
	protected int countMisses(String precision) {
		return StringUtils.countMatches(precision, '-');
	}

	public boolean isPreferADoverUD() {
		return preferADoverUD;
	}

	public void setPreferADoverUD(boolean preferADoverUD) {
		this.preferADoverUD = preferADoverUD;
	}

}
