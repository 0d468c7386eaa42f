/*
 * Holds shared static state for results: the selected draw date, a map of results by date key in
 * descending key order, and a lazily created list. Also cleans up typed number lists into
 * four-digit, space-separated form.
 */
package app.fourd.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class ResultUtils {
    public static String selectedDate = "";

    public static Map<String, FourDResult> resultsByDate = new TreeMap<String, FourDResult>(Collections.reverseOrder());
    public static List<FourDResult> results;

    /**
     * Accepts input only when the count of distinct four-character numeric tokens equals the
     * number of lines; otherwise it returns null. For example, "1234\n0567" gives "1234 0567 "
     * with a trailing space, while "1234 5678" on one line gives null.
     */
    public static String normalizeNumbers(String str) {
        Vector<Integer> tmpVector = new Vector<Integer>();
        String [] strLine = str.split("\n");
        String [] strToken = str.replace("\n", " ").split(" ");

        for (int i = 0; i < strToken.length; i++) {
            String s = strToken[i];
            if (s.length() == 4) {
                try {
                    int tmp = Integer.parseInt(s);
                    if (tmp >= 0 && tmp <= 9999 && !tmpVector.contains(tmp)) {
                        tmpVector.add(tmp);
                    }
                } catch (Exception e) {
                }
            }
        }

        if (tmpVector.size() > 0 && tmpVector.size() == strLine.length) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < tmpVector.size(); i++) {
                out.append(String.format("%04d", tmpVector.get(i)));
                out.append(" ");
            }
            return out.toString();
        } else {
            return null;
        }
    }

    /**
     * Keeps every token that parses to a value from 0 to 9999, drops repeats by value in
     * first-seen order, and zero-pads. For example, "7 0007 12" gives "0007 0012 ". Tokens that
     * fail to parse are skipped.
     */
    public static String dedupeNumbers(String input) {
        Set<Integer> tmp = new LinkedHashSet<Integer>();
        String [] strToken = input.split(" ");

        for (int i = 0; i < strToken.length; i++) {
            try {
                int num = Integer.parseInt(strToken[i]);
                if (num >= 0 && num <= 9999) {
                    tmp.add(num);
                }
            } catch (Exception e) {
            }
        }

        StringBuilder out = new StringBuilder();
        for (int n : tmp) {
            out.append(String.format("%04d", n));
            out.append(" ");
        }

        return out.toString();
    }

    public static List<FourDResult> getResults() {
        if (results == null) {
            results = new ArrayList<FourDResult>();
        }
        return results;
    }

    /**
     * Returns the first key in the map's reversed string order, that is the greatest key, or an
     * empty string when the map is empty.
     */
    public static String firstDate() {
        if (resultsByDate.size() > 0) {
            for (String date : resultsByDate.keySet()) {
                return date;
            }
        }
        return "";
    }
}
