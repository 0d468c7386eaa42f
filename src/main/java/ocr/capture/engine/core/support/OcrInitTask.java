/*
 * Prepares the OCR engine in the background. It unpacks the bundled tar of language data into the
 * folder given as the first parameter, unless that language's trained data file already exists
 * there. It then initialises the engine from that folder. On the main thread it closes both
 * progress dialogs and either resumes OCR in the activity or shows an error naming the language.
 */
package ocr.capture.engine.core.support;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import archive.tar.header.RecordParser;

import com.googlecode.tesseract.android.TessBaseAPI;

import edu.privenor.cs.orange.ocr.CaptureActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets up the OCR engine: unpacks the language data that the app ships (assets/tessdata.tar)
 * into the given folder once, then initialises the engine with it.
 */
public final class OcrInitTask extends AsyncTask<String, String, Boolean> {

    public static final String TAG = OcrInitTask.class.getSimpleName();
    /**
     * An asset of the app, opened through the activity's AssetManager.
     */
    public static final String LANGUAGE_DATA = "tessdata.tar";

    public final CaptureActivity activity;
    public final TessBaseAPI baseApi;
    public final ProgressDialog dialog;
    public final ProgressDialog indeterminateDialog;
    public final String languageCode;
    public final String languageName;
    public final int ocrEngineMode;

    public OcrInitTask(CaptureActivity activity, TessBaseAPI baseApi, ProgressDialog dialog,
                       ProgressDialog indeterminateDialog, String languageCode, String languageName,
                       int ocrEngineMode) {
        this.activity = activity;
        this.baseApi = baseApi;
        this.dialog = dialog;
        this.indeterminateDialog = indeterminateDialog;
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.ocrEngineMode = ocrEngineMode;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // The caller passes the destination folder as the first and only parameter; the engine
        // looks for a tessdata folder under it.
        File destination = new File(params[0]);
        try {
            // Unpacking happens only while the trained data file is missing, so later runs go
            // straight to init.
            if (!new File(destination, "tessdata/" + languageCode + ".traineddata").isFile()) {
                try (InputStream in = activity.getAssets().open(LANGUAGE_DATA)) {
                    untar(in, destination);
                }
            }
        } catch (IOException e) {
            // Returning false leads onPostExecute to show the error dialog.
            Log.e(TAG, "Could not unpack the language data", e);
            return false;
        }
        // The engine's own init result becomes the task result, so an init failure also ends in
        // the error dialog.
        return baseApi.init(destination.getAbsolutePath(), languageCode, ocrEngineMode);
    }

    /** Writes each file of a tar stream under destination. */
    public static void untar(InputStream in, File destination) throws IOException {
        DataInputStream tar = new DataInputStream(in);
        byte[] block = new byte[512];
        byte[] buffer = new byte[8192];
        while (true) {
            // Reads exactly one 512-byte header block; an end of stream inside the block throws
            // EOFException, an IOException.
            tar.readFully(block);
            RecordParser parser = new RecordParser(block);
            // A header with an empty name, such as the zero blocks that end an archive, stops the
            // extraction.
            if (parser.header.name.length() == 0) {
                return;
            }
            File file = new File(destination, parser.header.name);
            long remaining = parser.header.size;
            // Type flag '5' marks a directory, which has no data blocks.
            if (parser.header.flag == '5') {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    while (remaining > 0) {
                        // Reads at most what is left of the entry, capped at the buffer size, so
                        // no bytes of the next header are consumed.
                        int n = tar.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                        if (n < 0) {
                            throw new IOException("Truncated tar entry " + parser.header.name);
                        }
                        out.write(buffer, 0, n);
                        remaining -= n;
                    }
                }
                // Data is padded to whole 512-byte blocks. A size of 1000 leaves 1000 % 512 = 488,
                // so 24 bytes are skipped; a size of 1024 skips 0.
                tar.skipBytes((int) ((512 - parser.header.size % 512) % 512));
            }
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissing throws IllegalArgumentException once the window is gone; this is caught, so
        // the result is still handled.
        try {
            indeterminateDialog.dismiss();
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the activity has gone
        }
        if (result) {
            activity.resumeOCR();
        } else {
            activity.showErrorDialog("Error", "Could not initialize the OCR engine for " + languageName + ".");
        }
    }
}
