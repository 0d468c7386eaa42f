/*
 * Stand-in for tess-two's leptonica Pixa (Android-only natives): here just the boxes of the
 * words or lines that the OCR replacement found.
 */
package com.googlecode.leptonica.android;

import android.graphics.Rect;

import java.util.ArrayList;

public class Pixa {
    public final ArrayList<Rect> boxes;

    public Pixa(ArrayList<Rect> boxes) {
        this.boxes = boxes;
    }

    /**
     * This returns the very list TessBaseAPI fills, so its next recognition clears it, whereas
     * tess-two builds a new list of rects on each call.
     */
    public ArrayList<Rect> getBoxRects() {
        return boxes;
    }

    public void recycle() {
    }
}
