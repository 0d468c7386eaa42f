/*
 * Robolectric tests of the scanner's edge cases. Each starts CaptureActivity directly from
 * fourD(), an intent carrying a full set of 4D prizes, so no server or tabs are needed. They cover
 * a refused camera permission, missing external storage, the tar extraction used for the OCR data,
 * resizing the framing rectangle by touch, and readings with no ticket numbers or no text.
 */
package edu.privenor.cs.orange.ocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import ocr.capture.engine.core.support.OcrInitTask;
import ocr.capture.engine.core.support.OcrResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {

    static Intent fourD() {
        return new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("DATE", "13/12/2026 Sun").putExtra("FIRST_PRIZE", "1827").putExtra("SECOND_PRIZE", "3366")
                .putExtra("THIRD_PRIZE", "2893").putExtra("STARTER_PRIZES", "0001").putExtra("CONSOLATION_PRIZES", "0002");
    }

    @Test
    public void withoutTheCameraItAsksForItAndCloses() {
        TestSupport.resetApp();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, fourD()).setup().get();
        // Without a granted CAMERA permission, the scanner's first act is to request it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow this app to use the camera to scan", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void withoutStorageTheErrorDialogClosesTheScreen() {
        TestSupport.resetApp();
        // With external storage reported removed, the scanner shows an error dialog instead of
        // starting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, fourD()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Required external storage (such as an SD card) is unavailable or corrupted.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(scanner::isFinishing);
    }

    @Test
    public void untarWritesEachFileAndFolder() throws Exception {
        byte[] big = new byte[700];
        Arrays.fill(big, (byte) 'x');
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // A directory entry (type 5) and two regular files (type 0); the 700 byte file spans two
        // 512 byte blocks, so both the size field and the padding are exercised.
        entry(tar, "tessdata/", '5', new byte[0]);
        entry(tar, "tessdata/eng.traineddata", '0', big);
        entry(tar, "tessdata/note.txt", '0', "hello".getBytes(StandardCharsets.US_ASCII));
        // Two zero blocks end a tar archive.
        tar.write(new byte[1024]);
        File folder = Files.createTempDirectory("untar").toFile();
        OcrInitTask.untar(new ByteArrayInputStream(tar.toByteArray()), folder);
        assertArrayEquals(big, Files.readAllBytes(new File(folder, "tessdata/eng.traineddata").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(folder, "tessdata/note.txt").toPath()), StandardCharsets.US_ASCII));
    }

    /**
     * Writes one tar entry: a 512 byte header with the name at offset 0, the size as 11 octal
     * digits and a space at offset 124, and the type flag at 156, with every other header field
     * left zero, then the data padded to a whole block.
     */
    static void entry(ByteArrayOutputStream tar, String name, char type, byte[] data) throws Exception {
        byte[] header = new byte[512];
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, header, 0, name.length());
        // For 700 bytes this gives "00000001274 ", exactly the 12 bytes copied below.
        byte[] size = String.format("%011o ", data.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(size, 0, header, 124, 12);
        header[156] = (byte) type;
        tar.write(header);
        tar.write(data);
        // Padding for 700 bytes is (512 - 188) % 512 = 324; the outer % 512 makes it 0 for sizes
        // already a multiple of 512, including empty data.
        tar.write(new byte[(512 - data.length % 512) % 512]);
    }

    @Test
    public void draggingAnEdgeResizesTheFrameAboutItsCentre() {
        TestSupport.resetApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = CaptureActivityTest.open(fourD());
        // Copied, so the before values stay fixed even if the manager changes its rect in place.
        Rect before = new Rect(scanner.cameraManager.getFramingRect());
        View viewfinder = scanner.findViewById(R.id.viewfinder_view);
        int y = before.centerY();
        touch(viewfinder, MotionEvent.ACTION_DOWN, before.right, y);
        // A move at the touch-down point, then a 10 pixel move to the right, drags the right edge.
        touch(viewfinder, MotionEvent.ACTION_MOVE, before.right, y);
        touch(viewfinder, MotionEvent.ACTION_MOVE, before.right + 10, y);
        touch(viewfinder, MotionEvent.ACTION_UP, before.right + 10, y);
        Rect after = scanner.cameraManager.getFramingRect();
        // Dragging the right edge 10 pixels moves both sides out by 10 about the centre, so the
        // width grows by 20 while the height and centre stay.
        assertEquals(before.width() + 20, after.width());
        assertEquals(before.height(), after.height());
        assertEquals(before.centerX(), after.centerX());
        // After a resize the preview-scaled rectangle is expected to be null, not left at its old
        // size.
        assertEquals(null, scanner.cameraManager.framingRectInPreview);
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aReadingWithoutTicketNumbersIsNotCaptured() {
        TestSupport.resetApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scanner = CaptureActivityTest.open(fourD());
        OcrResult reading = new OcrResult();
        reading.bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A blank bitmap and empty box lists are enough to pass a reading straight to the handlers
        // without the camera.
        reading.boxes = reading.wordBoxes = reading.lineBoxes = new ArrayList<>();
        // Digits, but not a ticket number, so the continuous handler should neither pause nor show
        // a result.
        reading.text = "12 345";
        scanner.handleOcrContinuousDecode(reading);
        assertFalse(scanner.isPaused);
        assertEquals("", scanner.lastScannedText);
        assertEquals(View.GONE, scanner.findViewById(R.id.result_view).getVisibility());

        reading.text = "";
        // An empty reading makes handleOcrDecode return false and toast a failure.
        assertFalse(scanner.handleOcrDecode(reading));
        assertEquals("OCR failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
