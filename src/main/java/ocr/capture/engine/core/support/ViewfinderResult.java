/*
 * Carries the data that the viewfinder overlay draws for the last reading: the size of the bitmap
 * the boxes belong to, and the word boxes.
 */
package ocr.capture.engine.core.support;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * The last reading as the viewfinder shows it over the preview: the word boxes, in the
 * coordinates of a bitmap of bitmapSize.
 */
public final class ViewfinderResult {
    public final Point bitmapSize;
    public final List<Rect> wordBoxes;

    /**
     * Of all the arguments, only bitmapSize and wordBoxes are kept.
     */
    public ViewfinderResult(String text, int confidence, int[] wordConfidences, Point bitmapSize,
                            List<Rect> wordBoxes, List<Rect> lineBoxes, String rawText,
                            List<Rect> boxes, List<Rect> characterBoxes) {
        this.bitmapSize = bitmapSize;
        this.wordBoxes = wordBoxes;
    }
}
