/*
 * Part of the chart stand-in: a scatter set, drawn in its shape at its size (pixels).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet {
    public ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.CIRCLE;
    public float scatterShapeSize = 15f;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
