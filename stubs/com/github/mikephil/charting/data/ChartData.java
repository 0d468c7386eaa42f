/*
 * Part of the chart stand-in: the chart's data, x labels and the point sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData {
    public final List<String> xValues;
    public final List<? extends DataSet> dataSets;

    public ChartData(List<String> xValues, List<? extends DataSet> sets) {
        // Stores the lists as given; the library's ChartData also works out the data's value range
        // here.
        this.xValues = xValues;
        this.dataSets = sets;
    }
}
