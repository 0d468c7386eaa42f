/*
 * Drives OCR scanning between the camera, a background decode thread and the capture activity. A
 * one-shot preview callback hands each frame to the decode thread. There decode crops the
 * luminance plane to the framing rectangle, runs the engine under a lock and posts the result back
 * to this handler on the main thread. handleResult then acts on the static state: continuous mode
 * passes the result on and asks for the next frame, and preview mode reports one result. pause and
 * stop set DecodeFlags.suspended, so readings still in flight are dropped.
 */
package ocr.capture.engine.core.support;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import edu.privenor.cs.orange.ocr.CaptureActivity;

import ocr.capture.engine.core.support.camera.CameraManager;

/**
 * Runs the scan: preview frames go to the OCR engine on a decode thread, and each reading comes
 * back here, on the main thread, to the activity. In continuous mode the next frame is asked for
 * as soon as a reading has been handed on.
 */
public final class CaptureHandler extends Handler {

    public static final String TAG = CaptureHandler.class.getSimpleName();

    /**
     * PREVIEW and CONTINUOUS accept results; pause turns them into their PAUSED forms, and SUCCESS
     * marks a preview result being handled.
     */
    public enum State { PREVIEW, PREVIEW_PAUSED, CONTINUOUS, CONTINUOUS_PAUSED, SUCCESS, DONE }

    /**
     * Static, so every handler in the process shares one state.
     */
    public static State state;

    /** One decode thread serves every scan of the process. */
    public static Handler decodeHandler;

    public final CaptureActivity activity;
    public final CameraManager cameraManager;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, boolean isContinuousModeActive) {
        // Bound to the main looper, so every result posted back from the decode thread runs on the
        // UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The thread is made only on the first construction; later handlers reuse it.
        if (decodeHandler == null) {
            HandlerThread decodeThread = new HandlerThread("decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        // The preview has to be running before a frame can be requested.
        cameraManager.startPreview();
        // Continuous mode asks for its first frame at once; preview mode waits for decodeOnce.
        if (isContinuousModeActive) {
            state = State.CONTINUOUS;
            restartOcrPreviewAndDecode();
        } else {
            state = State.PREVIEW;
        }
    }

    /** Asks for the next frame and reads it. */
    public void restartOcrPreviewAndDecode() {
        // Cleared first, so that results of the new request are not dropped by handleResult.
        DecodeFlags.suspended = false;
        cameraManager.startPreview();
        // The callback is one-shot, so each reading needs a fresh request; that is why
        // handleResult calls this again.
        cameraManager.requestOcrDecode(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                final Rect rect = cameraManager.getFramingRectInPreview();
                final Point size = cameraManager.previewResolution;
                // Without a framing rectangle or a preview size the frame is dropped, and no new
                // request follows.
                if (rect == null || size == null) {
                    return;
                }
                // Recognition is handed to the decode thread, so it never blocks the thread that
                // delivers frames.
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // size.x is the row stride of the frame's luminance plane.
                        decode(data, size.x, rect);
                    }
                });
            }
        });
    }

    /** Reads a single frame in preview mode. */
    public void decodeOnce() {
        restartOcrPreviewAndDecode();
    }

    /**
     * Runs on the decode thread. It builds the grey crop, reads text, confidences and word and
     * line boxes from the engine, then posts the result to the main thread.
     */
    public void decode(byte[] data, int previewWidth, Rect rect) {
        Bitmap bitmap = greyBitmap(data, previewWidth, rect);
        TessBaseAPI baseApi = activity.baseApi;
        final OcrResult result = new OcrResult();
        // The engine is the activity's single instance; holding its lock keeps setImage and the
        // reads that follow from interleaving with other users of it.
        synchronized (baseApi) {
            baseApi.setImage(bitmap);
            result.rawText = baseApi.getUTF8Text();
            result.confidence = baseApi.meanConfidence();
            result.words = baseApi.wordConfidences();
            Pixa words = baseApi.getWords();
            result.wordBoxes = words.getBoxRects();
            Pixa lines = baseApi.getTextlines();
            result.lineBoxes = lines.getBoxRects();
        }
        result.bitmap = bitmap;
        // The trimmed copy is what callers show; rawText keeps the engine's output as it came.
        result.text = result.rawText == null ? null : result.rawText.trim();
        result.boxes = result.wordBoxes;
        post(new Runnable() {
            @Override
            public void run() {
                handleResult(result);
            }
        });
    }

    public void handleResult(OcrResult result) {
        // Results decoded before a pause arrive after it and are dropped here.
        if (DecodeFlags.suspended) {
            return;
        }
        if (state == State.CONTINUOUS) {
            activity.handleOcrContinuousDecode(result);
            // Checked again because the activity's handler may have paused the scan; only then is
            // the next frame requested.
            if (state == State.CONTINUOUS) {
                restartOcrPreviewAndDecode();
            }
        } else if (state == State.PREVIEW) {
            // Set before the callback, so a result is not reported twice; if the activity declines
            // it with false, preview mode resumes.
            state = State.SUCCESS;
            if (!activity.handleOcrDecode(result)) {
                state = State.PREVIEW;
            }
        }
    }

    /** The luminance (Y) plane of an NV21 frame, cropped to rect, as a grey bitmap. */
    public static Bitmap greyBitmap(byte[] data, int previewWidth, Rect rect) {
        // The luminance plane comes first in an NV21 frame, one byte per pixel. With previewWidth
        // 640 and rect top 10 and left 20, row 0 starts at byte 10*640 + 20 = 6420.
        int width = rect.width(), height = rect.height();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (rect.top + y) * previewWidth + rect.left;
            for (int x = 0; x < width; x++) {
                // The mask turns the signed byte into 0 to 255, so byte -1 becomes 255 (white).
                int grey = data[row + x] & 0xFF;
                // The same grey goes into red, green and blue, with full alpha.
                pixels[y * width + x] = 0xFF000000 | grey << 16 | grey << 8 | grey;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Holds decoding: readings still on their way are dropped. */
    public void pause() {
        // Set before the state changes, so any result already on its way is dropped.
        DecodeFlags.suspended = true;
        // States other than CONTINUOUS and PREVIEW are left as they are.
        if (state == State.CONTINUOUS) {
            state = State.CONTINUOUS_PAUSED;
        } else if (state == State.PREVIEW) {
            state = State.PREVIEW_PAUSED;
        }
    }

    /** Stops decoding for a shown result; the preview goes on. */
    public void stop() {
        pause();
        // Also clears results already queued on this handler; results still on the decode thread
        // are dropped later by the suspended flag.
        removeCallbacksAndMessages(null);
    }
}
