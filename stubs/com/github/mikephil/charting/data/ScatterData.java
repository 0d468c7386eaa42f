/*
 * Part of the chart stand-in: scatter chart data.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData {
    public ScatterData(List<String> xValues, List<ScatterDataSet> sets) {
        super(xValues, sets);
    }
}
