/*
 * Joins two strings or starts a builder from one, for assembling the markup of a row.
 */
package app.common.util.text;

/**
 * Small helpers for building the HTML that rows show.
 */
public class HtmlUtil {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
