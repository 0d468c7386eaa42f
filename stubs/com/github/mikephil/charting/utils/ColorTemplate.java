/*
 * Part of the chart stand-in: a palette of distinct colours.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] COLORS = {0xFF1569C7, 0xFFCC0029, 0xFF388E3C, 0xFFF57C00, 0xFF512DA8};
}
