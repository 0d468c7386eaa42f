/*
 * Part of the chart stand-in: the value axis, from axisMinimum to axisMaximum.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /**
     * Fixed at 0 to 100 until set, whereas the library's YAxis works out its range from the data
     * unless a minimum or maximum is set.
     */
    public float axisMinimum = 0f;
    public float axisMaximum = 100f;
}
