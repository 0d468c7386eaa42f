/*
 * Paints the overlay above the camera preview. It asks the camera manager for the framing
 * rectangle on every draw and does nothing until one exists. It shades the four bands around that
 * rectangle, then boxes the words of resultInfo, scaled from bitmap coordinates into the frame,
 * and finally outlines the frame in white.
 */
package edu.privenor.cs.orange.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ocr.capture.engine.core.support.ViewfinderResult;
import ocr.capture.engine.core.support.camera.CameraManager;

/**
 * Drawn over the camera preview: the area outside the framing rectangle is shaded, the frame is
 * outlined, and the words of the last reading are boxed.
 */
public final class ViewfinderView extends View {

    /**
     * Stays null until setCameraManager is called, and onDraw draws nothing while it is null.
     */
    public CameraManager cameraManager;
    /**
     * Assigned from outside; onDraw reads it once per frame.
     */
    public ViewfinderResult resultInfo;
    /**
     * One paint is reused for every shape, so each step sets its own style and colour before
     * drawing.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth(), height = canvas.getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four bands above, left of, right of and below the frame; the +1 leaves the frame's right
        // and bottom edge pixels unshaded.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Copied to a local, so the checks and the drawing use the same object even if the field
        // is replaced meanwhile.
        ViewfinderResult result = resultInfo;
        if (result != null && result.wordBoxes != null && result.bitmapSize.x > 0 && result.bitmapSize.y > 0) {
            // Maps bitmap coordinates to screen coordinates: a frame 600 wide over a 300-wide
            // bitmap gives a scale of 2, so a box at x 10 is drawn at frame.left + 20.
            float scaleX = frame.width() / (float) result.bitmapSize.x;
            float scaleY = frame.height() / (float) result.bitmapSize.y;
            paint.setColor(0xFF00CCFF);
            for (Rect box : result.wordBoxes) {
                canvas.drawRect(frame.left + box.left * scaleX, frame.top + box.top * scaleY,
                        frame.left + box.right * scaleX, frame.top + box.bottom * scaleY, paint);
            }
        }
        // Drawn last, so the white outline lies over any word box that touches the edge.
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(frame, paint);
    }
}
