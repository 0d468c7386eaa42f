/*
 * Part of the chart stand-in: a labelled set of points with its colours and whether values are
 * written beside the points.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    public final List<Entry> entries;
    public final String label;
    /**
     * Starts empty, so ScatterChart draws black; the library's data sets start with one default
     * colour.
     */
    public List<Integer> colors = new ArrayList<>();
    public boolean drawValues = true;

    public DataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
