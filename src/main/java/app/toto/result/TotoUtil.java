/*
 * Holds static state shared by the result screen: jackpot text, the latest draw date, the selected
 * draw dates, the result list, and a date-keyed map kept in reverse key order. formatNumbers
 * checks a typed run of two-digit numbers and rewrites it in a normalised spaced form.
 */
package app.toto.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class TotoUtil {
	
	public static String jackpotAmount = "";
	public static String nextJackpotDate = "";
	public static String latestDrawDate = "";
	/**
	 * Holds draw dates, not numbers. ResultAdapter toggles them when rows are tapped.
	 */
	public static Set<String> selectedNumbers = new HashSet<String>();
	
	public static List<TotoEntry> allResults = null;
	/**
	 * Reverse key order puts the greatest key first, and getLatestDate reads that first key. Keys
	 * compare as strings.
	 */
	public static Map<String, TotoEntry> resultsByDate = new TreeMap<String, TotoEntry>(Collections.reverseOrder());
	
	/**
	 * Creates the list on first use and returns the same list on every later call.
	 */
	public static List<TotoEntry> getResults() {
		
		if (allResults == null) {
			allResults = new ArrayList<TotoEntry>();
		}
		
		return allResults;
	}
	
	public static String getLatestDate() {
		
		if (resultsByDate.size() > 0) {
			Iterator<String> it = resultsByDate.keySet().iterator();
			if (it.hasNext()) return it.next();
		}
		
		return "";
	}
		
	/**
	 * Removes newlines and spaces, then reads consecutive two-character pairs. Each pair must
	 * parse, be greater than the one before, and be at most 49, or the result is null; since
	 * previous starts at 0, "00" is rejected. At least 6 numbers are needed, or 7 with a bonus,
	 * and extra ones are kept. For example, "01 05 12 23 34 45" becomes "01 05 12 23 34 45 " with
	 * a trailing space.
	 */
	public static String formatNumbers(String originalNumbers, boolean hasBonusNo) {
		
		Vector<Integer> numbers = new Vector<Integer>();
		originalNumbers = originalNumbers.replace("\n", "").replace(" ", "");
		
		int i = 0;
		int previous = 0;
		// The loop needs two characters left, so an odd final character is dropped. For example,
		// "0105123" reads 01, 05 and 12 and ignores the trailing "3".
		while (i < originalNumbers.length() - 1) {
			int j = i + 2;
			String number = originalNumbers.substring(i, j);
			int value;
			
			try {
				value = Integer.parseInt(number);
			} catch (Exception e) {
				return null;
			}
			
			// every number must be larger than the one before it and at most 49
			if ((value <= previous) || (value > 49)) {
				return null;
			}
			
			numbers.add(Integer.valueOf(value));
			previous = value;
			i = j;
		}
		
		int requiredNumbers = hasBonusNo ? 7 : 6;
		if (numbers.size() < requiredNumbers) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < numbers.size(); k++) {
				sb.append(String.format("%02d", numbers.get(k)));
				sb.append(" ");
			}
			
			return sb.toString();
		}
	}		
}
