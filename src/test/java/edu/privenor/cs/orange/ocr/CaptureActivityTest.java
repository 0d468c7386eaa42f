/*
 * End-to-end Robolectric tests of the scanning flow. setUp starts MainActivity against a local
 * server and waits for both result tabs to load, and scanFrom clicks a tab's scan button and takes
 * the intent it asked to start. open() builds CaptureActivity from that intent and drives it to a
 * live camera, and show() draws text into a grayscale preview frame and waits for the OCR reading.
 * Robolectric records started activities instead of running them, so results are handed back to
 * MainActivity by hand through receiveResult.
 */
package edu.privenor.cs.orange.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import app.fourd.result.ResultsFragment;
import app.toto.result.TotoResultFragment;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import ocr.capture.engine.core.support.CaptureHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startServer(TestSupport.sampleData());
        // Granted up front so the scanner goes straight to the camera instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = TestSupport.startApp().get();
        // Waits until both tabs have finished refreshing, so their buttons and rows carry the
        // server's draws before a test uses them.
        TestSupport.waitFor(() -> !TotoResultFragment.instance.refreshing && !ResultsFragment.current.refreshing);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opens the scanner from a tab's button as the tab asked, and brings it to a running camera. */
    Intent scanFrom(View button) {
        button.performClick();
        // Robolectric only records the start; this takes that recorded intent off the queue so
        // open() can launch it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static CaptureActivity open(Intent intent) {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Waits for isEngineReady before touching the preview surface or the camera manager.
        TestSupport.waitFor(() -> scanner.isEngineReady);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // the surface appears, as on a device once the screen is shown
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** Shows the camera a frame with these lines of text in the middle, and waits for the reading. */
    static void show(CaptureActivity scanner, String... lines) {
        // Cleared first so the wait at the end sees only the reading of this frame, not an earlier
        // one.
        scanner.lastResult = null;
        // The frame matches the camera's preview resolution so the shadow camera can deliver it as
        // a preview frame.
        int width = scanner.cameraManager.previewResolution.x, height = scanner.cameraManager.previewResolution.y;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font("DejaVu Sans", Font.BOLD, 26));
        int lineHeight = g.getFontMetrics().getHeight();
        // Baseline of the first line, so the block of lines is centred vertically; for example, a
        // 480 pixel frame with one 30 pixel line gives (480 - 30) / 2 = 225, plus the font ascent.
        int top = (height - lineHeight * lines.length) / 2 + g.getFontMetrics().getAscent();
        for (int i = 0; i < lines.length; i++) {
            int textWidth = g.getFontMetrics().stringWidth(lines[i]);
            g.drawString(lines[i], (width - textWidth) / 2, top + i * lineHeight);
        }
        // Sized for a YUV preview: width * height luminance bytes, filled from the gray image
        // below, followed by half as many chroma bytes left at zero.
        byte[] frame = new byte[width * height * 3 / 2];
        image.getRaster().getDataElements(0, 0, width, height, frame);
        shadowOf(scanner.cameraManager.camera).invokePreviewCallback(frame);
        TestSupport.waitFor(() -> scanner.lastResult != null);
    }

    static String result(CaptureActivity scanner) {
        return ((TextView) scanner.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void aWinning4DNumberIsReportedAndGoesIntoTheSearchBox() {
        ResultsFragment tab = ResultsFragment.current;
        Intent request = scanFrom(tab.getView().findViewById(R.id.btn_scan));
        CaptureActivity scanner = open(request);
        // The status line names the draw the tab asked about, taken from the request intent.
        assertEquals("Scan & check 4D on 13/12/2026 Sun", ((TextView) scanner.findViewById(R.id.status_view_bottom)).getText().toString());
        show(scanner, "1827");
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.result_view).getVisibility());
        // Each number read is shown followed by two spaces.
        assertEquals("1827  ", ((TextView) scanner.findViewById(R.id.ocr_result_text_view)).getText().toString());
        assertTrue(result(scanner), result(scanner).startsWith("Congratulations!!! You won 4D"));

        scanner.findViewById(R.id.btn_ok).performClick();
        ShadowActivity shadow = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Hands the scanner's result back to MainActivity as if the system had delivered it.
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        // The 4D tab puts the scanned number, followed by a space, into its search box.
        assertEquals("1827 ", tab.inputSearch.getText().toString());
    }

    @Test
    public void aTotoTicketIsCheckedAgainstTheTappedRowsDrawWithSystem7() {
        TotoResultFragment tab = TotoResultFragment.instance;
        android.widget.ListView list = TestSupport.list(tab);
        // the third row: 07/12/2026, 03 05 07 17 31 35 and additional 25
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("07/12/2026 Mon", request.getStringExtra("DATE"));
        CaptureActivity scanner = open(request);
        // Ticking System 7 switches the camera manager to its System 7 framing rectangle.
        scanner.findViewById(R.id.chk_scan_sys7).performClick();
        assertEquals(scanner.cameraManager.sys7FramingRect, scanner.cameraManager.getFramingRect());
        show(scanner, "03 05 17 25 31 40 44");
        assertEquals("03  05  17  25  31  40  44  ", ((TextView) scanner.findViewById(R.id.ocr_result_text_view)).getText().toString());
        // three numbers and the additional number: a win
        assertTrue(result(scanner), result(scanner).startsWith("Congratulations!!! You won TOTO\n07/12/2026 Mon\n"));
    }

    @Test
    public void restartRejectsTheReadingAndBackAfterAWinAsksForAnAd() {
        Intent request = scanFrom(ResultsFragment.current.getView().findViewById(R.id.btn_scan));
        CaptureActivity scanner = open(request);
        show(scanner, "3366");
        // A reading with a ticket number pauses scanning while the result is shown.
        assertTrue(scanner.isPaused);
        scanner.findViewById(R.id.btn_restart).performClick();
        // Restart puts the shared CaptureHandler state back to CONTINUOUS and hides the result.
        assertEquals(CaptureHandler.State.CONTINUOUS, CaptureHandler.state);
        assertEquals(View.GONE, scanner.findViewById(R.id.result_view).getVisibility());
        // the rejected reading is not shown again
        show(scanner, "3366");
        assertEquals(View.GONE, scanner.findViewById(R.id.result_view).getVisibility());

        scanner.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ShadowActivity shadow = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // Back after a win cancels the scan but still asks MainActivity, through SHOW_AD, to show
        // an ad, which it confirms with a toast.
        assertEquals("YES", shadow.getResultIntent().getStringExtra("SHOW_AD"));
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(ShadowToast.showedToast("Showing ads. Thanks for your support!!!"));
    }
}
