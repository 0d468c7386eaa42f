/*
 * UI tests of the TOTO results tab. setUp copies the sample data into a temporary folder and
 * serves it, and start launches the app and waits until the first refresh ends. Tests append lines
 * to that copy to act as new server content before tapping refresh. The tests cover fetching and
 * saving, server messages and deletions, the number keypad, ticket checking, opening prize tables,
 * the display checkboxes, zoom and the clear icon of the search field.
 */
package app.toto.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;
import com.qualara.ui.ClearableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TotoTabTest {

    /**
     * A fresh copy per test, so appended lines never reach stubs/data.
     */
    File data;
    TotoResultFragment tab;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        data = TestSupport.sampleData();
        TestSupport.startServer(data);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    void start() {
        TestSupport.startApp();
        tab = TotoResultFragment.instance;
        TestSupport.waitFor(() -> !tab.refreshing);
    }

    @Test
    public void firstOpenFetchesNewDrawsSavesThemAndReadsThemBack() throws Exception {
        start();
        ListView list = TestSupport.list(tab);
        // the bundled history ends on 07/12; the server adds 10/12 and 14/12, newest first
        String latest = TestSupport.rowText(list, 0);
        // The newest row also carries the next jackpot, and its date is followed by a bracketed
        // part.
        assertTrue(latest, latest.contains("NEXT JACKPOT: $2,400,000 est"));
        assertTrue(latest, latest.contains("14/12/2026 Mon ("));
        assertTrue(latest, latest.contains("01  02  04  31  38  44 | Additional Number | 10"));
        assertTrue(TestSupport.rowText(list, 1).startsWith(" | 10/12/2026 Thu | 06  07  24  28  35  40  22"));
        assertTrue(ShadowToast.showedToast("Got new TOTO results.\nGood luck!!!"));
        // A saved line is the date, the six numbers and the additional number, then a tab and the
        // prize groups.
        assertTrue(TestSupport.savedLines("sgtoto_47.dat").get(0).startsWith("20261214,01,02,04,31,38,44,10\tGroup 1^"));

        // a fresh start with the server gone reads the saved file and says the fetch failed
        TestSupport.stopServer();
        // Pointing the proxy at port 1 makes the fetch fail. resetApp then drops the results held
        // in statics, so the list can only come from the saved file.
        TestSupport.proxyTo(1);
        TestSupport.resetApp();
        start();
        assertTrue(ShadowToast.showedToast("Cannot get new TOTO results"));
        assertTrue(TestSupport.rowText(TestSupport.list(tab), 0).contains("14/12/2026 Mon ("));
    }

    @Test
    public void refreshButtonShowsMessagesDeletionsAndNewDraws() throws Exception {
        start();
        // A #MESSAGE line is shown as a toast, and a #DELETE line removes the draw of that date.
        TestSupport.append(data, "toto.txt", "#MESSAGE Draw results are provisional");
        TestSupport.append(data, "toto.txt", "#DELETE 20261210");
        TestSupport.append(data, "toto.txt", "20261217,03,09,15,21,33,41,07????Group 1^$1,000,000^1????");
        // Zeroes the recorded time of the last fetch before the tap asks for new results.
        ResultsFetchTask.lastFetchTime = 0;
        tab.getView().findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> !tab.refreshing);
        assertTrue(ShadowToast.showedToast("Draw results are provisional"));
        ListView list = TestSupport.list(tab);
        assertTrue(TestSupport.rowText(list, 0).contains("17/12/2026 Thu"));
        assertTrue(TestSupport.rowText(list, 1).startsWith(" | 14/12/2026 Mon | 01  02  04  31  38  44  10"));
        assertTrue(TestSupport.rowText(list, 2).startsWith(" | 07/12/2026 Mon"));
        // A deleted draw also leaves the by-date map, and the saved file is rewritten with the
        // newest draw first.
        assertFalse(TotoUtil.resultsByDate.containsKey("20261210"));
        assertTrue(TestSupport.savedLines("sgtoto_47.dat").get(0).startsWith("20261217,03,09,15,21,33,41,07"));
    }

    @Test
    public void keypadBuildsASortedListRecoloursKeysAndFilters() {
        start();
        tab.searchInput.performClick();
        LinearLayout keyboard = tab.keyboardLayout;
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        TextView key44 = key(keyboard, 44), key2 = key(keyboard, 2);
        key44.performClick();
        key2.performClick();
        // Taps in the order 44 then 2 still give the text "02 44": it is kept sorted, with
        // two-digit numbers.
        assertEquals("02 44", tab.searchInput.getText().toString());
        // A chosen key turns red, and tapping it again removes its number and turns it white.
        assertEquals(Color.RED, key2.getCurrentTextColor());
        TestSupport.waitFor(() -> "02 44".equals(tab.adapter.filterText));
        ListView list = TestSupport.list(tab);
        // 02 or 44 drawn: 14/12 (02, 44), 26/11 (additional 02), 23/11 (02)
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(TestSupport.rowText(list, 0).contains("14/12/2026"));
        key2.performClick();
        assertEquals("44", tab.searchInput.getText().toString());
        assertEquals(Color.WHITE, key2.getCurrentTextColor());
        // the 50th key only closes the keyboard
        key(keyboard, 50).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    static TextView key(LinearLayout keyboard, int number) {
        // Keys sit in rows of ten: number n is child (n - 1) % 10 of row (n - 1) / 10. For
        // example, 44 is column 3 of row 4, and 50 is column 9 of row 4.
        return (TextView) ((LinearLayout) keyboard.getChildAt((number - 1) / 10)).getChildAt((number - 1) % 10);
    }

    @Test
    public void aTicketHighlightsTheWonPrizeRowOrSaysItDidNotWin() {
        start();
        // four numbers and the additional number of 14/12: Group 4, prize row 3
        tab.searchInput.setText("01 02 04 31 10 49");
        // The sorted ticket "01 02 04 10 31 49" has 17 characters, so a length above 15 means the
        // whole ticket reached the filter.
        TestSupport.waitFor(() -> tab.adapter.filterText.length() > 15);
        ListView list = TestSupport.list(tab);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String html = shadowOf((WebView) row.findViewById(R.id.wv_details)).getLastLoadDataWithBaseURL().data;
        String[] rows = html.split("<tr");
        // rows[0] comes before the table and rows[1] is the header, so rows[5] is Group 4.
        assertTrue(rows[5].startsWith(" bgcolor=#CCFFCC>"));
        assertTrue(rows[5].contains("Group 4"));
        assertEquals(1, html.split("#CCFFCC").length - 1);

        tab.searchInput.setText("11 13 14 19 29 30");
        TestSupport.waitFor(() -> tab.adapter.visibleItems.isEmpty());
        // With no match the adapter has no item, and its single row shows the no-win message.
        assertNull(tab.adapter.getItem(0));
        assertEquals(" | Not win any TOTO. Better luck next time!!!", TestSupport.rowText(list, 0));
    }

    @Test
    public void tappingARowOpensAndClosesItsPrizeTable() {
        start();
        ListView list = TestSupport.list(tab);
        list.measure(0, 0);
        // Measuring and laying out makes the ListView create child views, which getChildAt needs.
        list.layout(0, 0, 320, 4000);
        View row = list.getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.wv_details).getVisibility());
        row.findViewById(R.id.tv_result).performClick();
        // Opened rows are tracked in TotoUtil.selectedNumbers by their date text, and a second tap
        // removes the entry.
        assertTrue(TotoUtil.selectedNumbers.contains("10/12/2026 Thu"));
        View shown = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.wv_details).getVisibility());
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.wv_details)).getLastLoadDataWithBaseURL().data.contains("Group 7"));
        row.findViewById(R.id.tv_result).performClick();
        assertFalse(TotoUtil.selectedNumbers.contains("10/12/2026 Thu"));
    }

    @Test
    public void checkboxesZoomAndFormatToggle() {
        start();
        View view = tab.getView();
        ListView list = TestSupport.list(tab);
        // The checkbox sets the static TotoEntry.showSorted, which puts the additional number into
        // sorted order with the others.
        view.findViewById(R.id.chk_sort_additional).performClick();
        assertTrue(TotoEntry.showSorted);
        // 10/12: 06 07 24 28 35 40 and additional 22, sorted together
        assertTrue(TestSupport.rowText(list, 1), TestSupport.rowText(list, 1).contains("06  07  22  24  28  35  40"));
        view.findViewById(R.id.chk_sort_additional).performClick();
        view.findViewById(R.id.chk_show_prize_details).performClick();
        assertTrue(TotoEntry.showPrizeTable);
        // With prize details on, every row shows its table, the fourth row included.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.wv_details).getVisibility());
        view.findViewById(R.id.chk_show_prize_details).performClick();

        View zoomIn = view.findViewById(R.id.btn_zoom_in);
        assertEquals(View.GONE, zoomIn.getVisibility());
        // The format button swaps the refresh button for the zoom buttons, and a second tap swaps
        // them back.
        view.findViewById(R.id.btn_format_size).performClick();
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_refresh).getVisibility());
        float size = TotoEntry.largeTextSize;
        zoomIn.performClick();
        // Each zoom tap changes largeTextSize by exactly 1.
        assertEquals(size + 1, TotoEntry.largeTextSize, 0);
        view.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(size, TotoEntry.largeTextSize, 0);
        view.findViewById(R.id.btn_format_size).performClick();
        assertEquals(View.GONE, zoomIn.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_refresh).getVisibility());
    }

    @Test
    public void theClearIconShowsWhileFocusedWithTextAndClears() {
        start();
        ClearableEditText search = (ClearableEditText) tab.searchInput;
        // Moving focus elsewhere first means the text is set while the search field is unfocused,
        // so no clear icon appears.
        tab.getView().findViewById(R.id.chk_sort_additional).requestFocus();
        search.setText("07");
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the clear icon sits.
        assertNull(search.getCompoundDrawables()[2]);
        search.requestFocus();
        assertNotNull(search.getCompoundDrawables()[2]);
        search.layout(0, 0, 300, 60);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x 295 in a 300-wide field lands on the right-hand icon, which clears the
        // text and hides the icon.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 295, 30, 0));
        assertEquals("", search.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);
    }
}
