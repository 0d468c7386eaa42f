/*
 * Owns the camera and the framing rectangle used for reading. openDriver opens the camera once,
 * binds the preview surface, and records the preview and screen sizes from which the default
 * rectangles are built. The preview methods and the one-shot frame request drive CaptureHandler's
 * loop. The framing rectangle is kept in screen pixels and converted lazily into preview
 * coordinates, and the cached conversion is cleared whenever adjustFramingRect changes it. All
 * methods share the instance lock.
 */
package ocr.capture.engine.core.support.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Opens the camera, runs its preview and keeps the framing rectangle: the part of the screen
 * (and of the preview) that is read.
 */
public final class CameraManager {

    /**
     * Smallest frame size in screen pixels that adjustFramingRect allows.
     */
    public static final int MIN_FRAME_WIDTH = 50;
    public static final int MIN_FRAME_HEIGHT = 20;

    public final Context context;
    /** True for a 4D ticket: a column of numbers, so a tall narrow frame. */
    public final boolean fourD;
    public Camera camera;
    /**
     * Set on the first open only, so reopening the camera keeps a frame the user has resized.
     */
    public boolean initialized;
    public boolean previewing;
    public Point screenResolution;
    public Point previewResolution;
    public Rect framingRect;
    public Rect framingRectInPreview;
    public Rect defaultFramingRect;
    public Rect sys7FramingRect;

    public CameraManager(Context context, boolean fourD) {
        this.context = context;
        this.fourD = fourD;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open returns null when there is no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // The preview and screen sizes are read again on every call, even when the camera was
        // already open.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewResolution = new Point(size.width, size.height);
        screenResolution = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenResolution);
        int width = screenResolution.x, height = screenResolution.y;
        // On a 1080x1920 screen, a 4D frame is 360x960 at (360, 480); otherwise it is 810x320 at
        // (135, 800).
        defaultFramingRect = fourD ? centered(width / 3, height / 2) : centered(width * 3 / 4, height / 6);
        // 810x640 on the same screen.
        sys7FramingRect = centered(width * 3 / 4, height / 3);
        if (!initialized) {
            initialized = true;
            framingRect = defaultFramingRect;
            framingRectInPreview = null;
        }
    }

    /**
     * Uses screenResolution, so it is valid only after openDriver has set it.
     */
    public Rect centered(int width, int height) {
        int left = (screenResolution.x - width) / 2;
        int top = (screenResolution.y - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public synchronized void startPreview() {
        // The previewing flag makes repeated start calls do nothing; stopPreview mirrors it.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to callback. */
    public synchronized void requestOcrDecode(Camera.PreviewCallback callback) {
        if (camera != null) {
            // Only the next frame reaches the callback, so every further reading needs a new
            // request.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void requestAutoFocus(long delay) {
        // The handler binds to the calling thread's looper, so the delayed focus runs on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraManager.this) {
                    // Checked again when the delay ends, because the camera may have been stopped
                    // in the meantime.
                    if (camera != null && previewing) {
                        camera.autoFocus(null);
                    }
                }
            }
        }, delay);
    }

    /** The framing rectangle on screen; null until the camera has been opened. */
    public synchronized Rect getFramingRect() {
        // Falls back to the default whenever no rectangle has been set.
        if (framingRect == null && defaultFramingRect != null) {
            framingRect = defaultFramingRect;
        }
        return framingRect;
    }

    /** The framing rectangle in preview frame coordinates. */
    public synchronized Rect getFramingRectInPreview() {
        // Cached until adjustFramingRect clears it.
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null || previewResolution == null) {
                return null;
            }
            // Multiplying before dividing keeps precision: with a 1080-wide screen and a 540-wide
            // preview, left 135 becomes 135*540/1080 = 67.
            framingRectInPreview = new Rect(
                    rect.left * previewResolution.x / screenResolution.x,
                    rect.top * previewResolution.y / screenResolution.y,
                    rect.right * previewResolution.x / screenResolution.x,
                    rect.bottom * previewResolution.y / screenResolution.y);
        }
        return framingRectInPreview;
    }

    /**
     * Grows (or, with negative deltas, shrinks) the framing rectangle about its centre, keeping it
     * within the screen and no smaller than the minimum.
     */
    public synchronized void adjustFramingRect(int deltaWidth, int deltaHeight) {
        Rect rect = getFramingRect();
        if (rect == null) {
            return;
        }
        // Clamped to at most two pixels less than the screen: a width of 810 grown by 400 on a
        // 1080 screen gives min(1078, 1210) = 1078.
        int width = Math.max(MIN_FRAME_WIDTH, Math.min(screenResolution.x - 2, rect.width() + deltaWidth));
        int height = Math.max(MIN_FRAME_HEIGHT, Math.min(screenResolution.y - 2, rect.height() + deltaHeight));
        framingRect = centered(width, height);
        // The preview rectangle is cleared, so the next request converts the new frame.
        framingRectInPreview = null;
    }
}
