package ocr.capture.engine.core.support;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * The last reading as the viewfinder shows it over the preview. Boxes are in the coordinates of
 * a bitmap of bitmapSize.
 */
public final class ViewfinderResult {
    public final String text;
    public final int confidence;
    public final int[] wordConfidences;
    public final Point bitmapSize;
    public final List<Rect> wordBoxes;
    public final List<Rect> lineBoxes;
    public final String rawText;
    public final List<Rect> boxes;
    public final List<Rect> characterBoxes;

    public ViewfinderResult(String text, int confidence, int[] wordConfidences, Point bitmapSize,
                            List<Rect> wordBoxes, List<Rect> lineBoxes, String rawText,
                            List<Rect> boxes, List<Rect> characterBoxes) {
        this.text = text;
        this.confidence = confidence;
        this.wordConfidences = wordConfidences;
        this.bitmapSize = bitmapSize;
        this.wordBoxes = wordBoxes;
        this.lineBoxes = lineBoxes;
        this.rawText = rawText;
        this.boxes = boxes;
        this.characterBoxes = characterBoxes;
    }
}
