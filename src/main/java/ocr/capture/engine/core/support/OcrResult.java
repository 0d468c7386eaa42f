/*
 * Holds everything the engine read from one grey frame: the bitmap, raw and trimmed text,
 * confidences, and the word and line boxes, filled in by CaptureHandler.decode.
 */
package ocr.capture.engine.core.support;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

/**
 * What the engine read from one frame. Boxes are in the bitmap's coordinates.
 */
public final class OcrResult {
    public Bitmap bitmap;
    /** The recognised text, trimmed. */
    public String text;
    /** The engine's text as it came. */
    public String rawText;
    /**
     * The engine's mean confidence for the whole frame.
     */
    public int confidence;
    /** The confidence of each word. */
    public int[] words;
    public List<Rect> wordBoxes;
    public List<Rect> lineBoxes;
    /** The boxes drawn over the bitmap on the result screen: the words. */
    public List<Rect> boxes;
    /**
     * Each result gets its own paint.
     */
    public final Paint paint = new Paint();
}
