/*
 * Part of the chart stand-in: a palette of distinct colours.
 */
package b.b.a.a.k;

public class a_2 {
    public static final int[] a = {0xFF1569C7, 0xFFCC0029, 0xFF388E3C, 0xFFF57C00, 0xFF512DA8};
}
