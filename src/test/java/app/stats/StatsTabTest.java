/*
 * End-to-end tests of the STATS tab. setUp writes a known TOTO and 4D history as Base64 lines into
 * the app's storage folder. start launches the app and waits until the TOTO tab has finished
 * refreshing. analyze then sets the draw-count spinner, taps a report button and checks the report
 * HTML that the WebView shows. Most tests point the HTTPS proxy at port 1 so that no fetch can
 * succeed and only the saved history is analysed.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import app.ads.util.StringHelper;
import app.toto.result.ResultsFetchTask;
import app.toto.result.TotoResultFragment;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintWriter;

@RunWith(RobolectricTestRunner.class)
public class StatsTabTest {

    /**
     * Set by start from StatsFragment.instance, so it is only valid after start has run.
     */
    StatsFragment tab;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // a known history in the storage folder: TOTO and 4D draws, newest first
        save(new File(folder, "sgtoto_47.dat"),
                "20261214,20,21,22,23,24,25,26\t\t",
                "20261210,01,02,03,10,11,12,13\t\t",
                "20261207,01,02,03,04,05,06,07\t\t");
        // Each 4D line is a date, then 1234, then 22 copies of 5678, which makes 23 numbers per
        // draw. Over two draws this gives 5678 44 times and 1234 twice.
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            rest.append(",5678");
        }
        save(new File(folder, "sg4d_47.dat"), "20261213,1234" + rest, "20261212,1234" + rest);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    static void save(File file, String... lines) throws Exception {
        try (PrintWriter writer = new PrintWriter(file)) {
            for (String line : lines) {
                // Each line is Base64-encoded before it is written, which is the form that
                // savedLines decodes.
                writer.println(StringHelper.encodeBase64(line));
            }
        }
    }

    void start() {
        TestSupport.startApp();
        tab = StatsFragment.instance;
        // Waiting for the TOTO refresh to end means the fetch attempt is over before any report is
        // built.
        TestSupport.waitFor(() -> !TotoResultFragment.instance.refreshing);
    }

    String analyze(int draws, int button) {
        ((Spinner) tab.getView().findViewById(R.id.spinner_analyze)).setSelection(draws - 1);
        tab.getView().findViewById(button).performClick();
        // The WebView must have been loaded with exactly the string kept in tab.html.
        assertEquals(tab.html, shadowOf(tab.webView).getLastLoadDataWithBaseURL().data);
        return tab.html;
    }

    @Test
    public void analyze4DCountsNumbersAndDigitsPerPosition() {
        // Nothing listens on port 1, so fetches fail and the two saved 4D draws are the whole
        // history.
        TestSupport.proxyTo(1);
        start();
        String html = analyze(2, R.id.btn_analyze_4d);
        assertTrue(html.contains("QuickPick 4D"));
        assertTrue(html.contains(">4D last 2 draws<"));
        assertTrue(html.contains(">&nbsp;44&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;5678<"));
        assertTrue(html.contains(">&nbsp;2&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;1234<"));
        // first position: 5 (44 times) is darkest, 1 (twice) lighter, every other digit lightest
        String left = html.substring(html.indexOf("<table cellspacing=2 cellpadding=2>"));
        // After splitting on "<tr>", rows[i] is the row for digit i - 1 in the first position.
        // rows[6] is digit 5 (44 times, darkest), rows[2] is digit 1 (twice) and rows[1] is digit
        // 0 (never drawn, lightest).
        String[] rows = left.split("<tr>");
        assertTrue(rows[6].startsWith("<td align=center bgcolor=#2b1b17>"));
        assertTrue(rows[2].startsWith("<td align=center bgcolor=#dcdad8>"));
        assertTrue(rows[1].startsWith("<td align=center bgcolor=#e5e4e2>"));

        html = analyze(1, R.id.btn_analyze_4d);
        assertTrue(html.contains(">4D last 1 draws<"));
        assertTrue(html.contains(">&nbsp;22&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;5678<"));
    }

    @Test
    public void analyze4DStillRendersWhenAPrizeIsNotFourDigits() throws Exception {
        // Replaces the 4D history with a single draw whose first prize has only three digits.
        save(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sg4d_47.dat"),
                "20261213,123" + ",5678".repeat(22));
        TestSupport.proxyTo(1);
        start();
        String html = analyze(1, R.id.btn_analyze_4d);
        assertTrue(html.contains("QuickPick 4D"));
        // The three-digit prize is still listed with a count of 1.
        assertTrue(html.contains(">&nbsp;1&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;123<"));
    }

    @Test
    public void analyzeTotoCountsNumbersAndSavesTheChart() {
        TestSupport.proxyTo(1);
        start();
        String html = analyze(3, R.id.btn_analyze_toto);
        assertTrue(html.contains("QuickPick TOTO"));
        assertTrue(html.contains(">TOTO last 3 draws<"));
        // 01, 02 and 03 appear in both the 10/12 and the 07/12 draw, so each has a count of 2 over
        // three draws.
        assertTrue(html.contains(">&nbsp;2&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;01 &nbsp;&nbsp;02 &nbsp;&nbsp;03<"));
        File chart = new File(com.qualara.ui.MainActivity.storageDir, "toto.png");
        assertTrue(chart.length() > 0);
        // The report links the saved chart file with a cache query added after the path.
        assertTrue(html.contains("<img src='file://" + chart.getAbsolutePath() + "?cache="));

        html = analyze(1, R.id.btn_analyze_toto);
        // With one draw, only the 14/12 numbers count once, and every other number falls to the 0
        // group.
        assertTrue(html.contains(">&nbsp;1&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;20 &nbsp;&nbsp;21"));
        assertTrue(html.contains(">&nbsp;0&nbsp;</font></td><td><font size=5> &nbsp;&nbsp;01 &nbsp;&nbsp;02"));
    }

    @Test
    public void totoTripletsAreCounted() {
        TestSupport.proxyTo(1);
        start();
        String html = analyze(3, R.id.btn_analyze_toto_triplets);
        // Each draw has 7 numbers and so 35 triplets. The 10/12 and 07/12 draws share only 01 02
        // 03, so three draws give 3 * 35 - 1 = 104 distinct rows. The split leaves 3 pieces that
        // are not triplet rows.
        assertTrue(html.contains(">&nbsp;01&nbsp;&nbsp;02&nbsp;&nbsp;03&nbsp;</font></td><td align=center><font size=5>2<"));
        assertTrue(html.contains(">&nbsp;20&nbsp;&nbsp;21&nbsp;&nbsp;22&nbsp;</font></td><td align=center><font size=5>1<"));
        assertEquals(3 * 35 - 1, html.split("<tr").length - 3);
    }

    @Test
    public void newResultsClearTheReport() throws Exception {
        File data = TestSupport.sampleData();
        TestSupport.startServer(data);
        start();
        analyze(3, R.id.btn_analyze_toto_triplets);
        // Adds a new draw to the server's TOTO data so that the next fetch brings new results.
        TestSupport.append(data, "toto.txt", "20261217,03,09,15,21,33,41,07????Group 1^$1,000,000^1????");
        // Zeroes the recorded time of the last fetch before the refresh tap asks for new results.
        ResultsFetchTask.lastFetchTime = 0;
        TotoResultFragment.instance.getView().findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> !TotoResultFragment.instance.refreshing);
        // New results empty the report and load about:blank into the WebView.
        assertEquals("", tab.html);
        assertEquals("about:blank", shadowOf(tab.webView).getLastLoadedUrl());
    }
}
