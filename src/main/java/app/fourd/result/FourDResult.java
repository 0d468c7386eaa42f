/*
 * Holds one draw's prize numbers and draw date, and tests whether a search query names any of
 * them. The static fields are shared display and search settings. expandQuery reads fuzzyMatch to
 * decide whether each query word is widened into all orderings of its characters through permute,
 * and matches is then given that widened string. dateLabel compares the stored draw date with
 * today and yesterday, formatted in one fixed pattern.
 */
package app.fourd.result;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class FourDResult {
    public static boolean showResultDetails = true;
    public static boolean verticalLayout = true;

    public static float dateTextSize = 17;
    public static float resultTextSize = 30;
    public static float starterTextSize = 24;

    public static boolean fuzzyMatch = false;
    public static boolean highlightFirst = false;

    /**
     * Returns the query unchanged when fuzzyMatch is off. Otherwise each space-separated word is
     * replaced by every ordering of its characters, deduplicated in first-seen order: "12 3"
     * becomes "12 21 3", and "1123" yields 12 distinct strings rather than 24.
     */
    public static String expandQuery(String query) {
        if (!fuzzyMatch) {
            return query;
        }

        Set<String> tmpToken = new LinkedHashSet<String>();
        for (String t : query.split(" ")) {
            permute(tmpToken, "", t);
        }

        StringBuilder normalizedQuery = new StringBuilder();
        for (String s : tmpToken) {
            if (normalizedQuery.length() > 0) {
                normalizedQuery.append(" ");
            }
            normalizedQuery.append(s);
        }

        return normalizedQuery.toString();
    }

    // Adds head followed by every ordering of tail's characters to result.
    public static void permute(Set<String> result, String head, String tail) {
        int n = tail.length();

        if (n == 0) {
            result.add(head);
        } else {
            // Each pass moves one character onto the head and recurses on the rest, so a
            // 4-character token reaches the base case 24 times and the set absorbs the repeats.
            for (int i = 0; i < n; i++) {
                String newHead = head + tail.charAt(i);
                String newTail = tail.substring(0, i) + tail.substring(i + 1, n);
                permute(result, newHead, newTail);
            }
        }
    }

    public String firstPrize = "";
    public String secondPrize = "";
    public String thirdPrize = "";
    public Vector<String> starterPrizes = new Vector<String>();
    public Vector<String> consolationPrizes = new Vector<String>();

    public String drawDate = "";

    public FourDResult(String firstPrize, String secondPrize, String thirdPrize,
                       Vector<String> starterPrizes,
                       Vector<String> consolationPrizes,
                       String drawDate) {
        this.firstPrize = firstPrize;
        this.secondPrize = secondPrize;
        this.thirdPrize = thirdPrize;
        this.starterPrizes = starterPrizes;
        this.consolationPrizes = consolationPrizes;
        this.drawDate = drawDate;
    }

    /**
     * These are plain substring tests on the whole query, so a prize matches wherever it appears
     * in it. The top three are checked first, then starters, then consolation, and the search
     * stops at the first hit.
     */
    public boolean matches(String query) {
        if (query.contains(firstPrize) || query.contains(secondPrize) || query.contains(thirdPrize)) {
            return true;
        }

        for (int i = 0; i < starterPrizes.size(); i++) {
            if (query.contains(starterPrizes.get(i))) {
                return true;
            }
        }

        for (int i = 0; i < consolationPrizes.size(); i++) {
            if (query.contains(consolationPrizes.get(i))) {
                return true;
            }
        }

        return false;
    }

    public String dateLabel() {
        Calendar tmp = Calendar.getInstance();
        SimpleDateFormat mmdd = new SimpleDateFormat("dd/MM/yyyy EEE");

        // Today or Yesterday appears only when drawDate is in exactly this pattern, including the
        // weekday; any other text falls through to Latest.
        if (drawDate.equals(mmdd.format(tmp.getTime()))) {
            return "Today";
        } else {
            tmp.add(Calendar.DATE, -1);
            if (drawDate.equals(mmdd.format(tmp.getTime()))) {
                return "Yesterday";
            }
        }

        return "Latest";
    }
}
