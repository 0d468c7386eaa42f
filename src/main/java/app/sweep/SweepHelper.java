/*
 * Shared static state for the sweep screens, plus two helpers: normalizeNumbers turns free text
 * into deduplicated 7-digit tokens, and getLatestDate reads the first key of resultsByDate.
 */
package app.sweep;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SweepHelper {
    public static List<SweepResult> allResults;
    public static String selectedDate = "";
    /**
     * Reverse key order, so iteration starts at the greatest date key string.
     */
    public static Map<String, SweepResult> resultsByDate = new TreeMap<>(Collections.reverseOrder());

    /**
     * Example: "12 0012 x 12345678" keeps 12 once, drops x because the parse fails, drops 12345678
     * because it is above 9999999, and gives "0000012 " with a trailing space.
     */
    public static String normalizeNumbers(String inputNumbers) {
        Set<Integer> uniqueValidNumbers = new LinkedHashSet<>();
        int number;
        for (String n : inputNumbers.split(" ")) {
            try {
                number = Integer.parseInt(n);
                if (number >= 0 && number <= 9999999) {
                    uniqueValidNumbers.add(number);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int n: uniqueValidNumbers) {
            sb.append(String.format("%07d", n));
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String getLatestDate() {
        if (resultsByDate.size() > 0) {
            for (String k : resultsByDate.keySet()) {
                return k;
            }
        }
        return "";
    }
}
