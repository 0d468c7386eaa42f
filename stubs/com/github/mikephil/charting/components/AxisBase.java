/*
 * Part of the chart stand-in: an axis, drawn as a line of the given width.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public float lineWidth = 2f;

    public void setAxisLineWidth(float width) {
        // Stored as given; the library converts this width from dp to pixels.
        lineWidth = width;
    }
}
