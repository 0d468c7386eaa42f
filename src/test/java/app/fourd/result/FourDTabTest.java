/*
 * Robolectric tests of the 4D tab against a served sample. They check the newest-first list and
 * the saved file, the keypad's number entry and filtering, zoom, and multiple match, which lists
 * permuted hits and shows them in italics.
 */
package app.fourd.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FourDTabTest {

    ResultsFragment tab;

    /**
     * Each test gets a fresh app and server, and starts only after the tab's first refresh ends.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startServer(TestSupport.sampleData());
        TestSupport.startApp();
        tab = ResultsFragment.current;
        TestSupport.waitFor(() -> !tab.refreshing);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void firstOpenFetchesNewDrawsNewestFirstAndSavesThem() throws Exception {
        ListView list = TestSupport.list(tab);
        String latest = TestSupport.rowText(list, 0);
        // Rows begin with " | " and the draw date; the newest draw comes first.
        assertTrue(latest, latest.startsWith(" | 13/12/2026 Sun (") && latest.contains("1st: 1827 2nd: 3366 3rd: 2893"));
        assertTrue(TestSupport.rowText(list, 1).startsWith(" | 12/12/2026 Sat | 2320   7657   6428"));
        assertTrue(ShadowToast.showedToast("Got new 4D results.\nGood luck!!!"));
        // The saved file begins with the newest draw, as a date and its prize numbers.
        assertTrue(TestSupport.savedLines("sg4d_47.dat").get(0).startsWith("20261213,1827,3366,2893,3776,"));
    }

    @Test
    public void keypadTypesDedupedNumbersAndFilters() {
        tab.inputSearch.performClick();
        LinearLayout keyboard = tab.layout4DKeyboard;
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // 1827 twice: the fourth digit ends a number, and the repeat is dropped
        TestSupport.tapKeys(keyboard, "18271827");
        assertEquals("1827 ", tab.inputSearch.getText().toString());
        // "<" removes the last character, so "36" becomes "3".
        TestSupport.tapKeys(keyboard, "36<");
        assertEquals("1827 3", tab.inputSearch.getText().toString());
        // ">" ends the number early, padding 34 to 0034 and adding a space.
        TestSupport.tapKeys(keyboard, "4>");
        assertEquals("1827 0034 ", tab.inputSearch.getText().toString());
        // The adapter's query is the trimmed input, and it updates only after the filter runs,
        // hence the wait.
        TestSupport.waitFor(() -> "1827 0034".equals(tab.resultsAdapter.query));
        ListView list = TestSupport.list(tab);
        // Only the 13/12 draw holds one of the two numbers.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(TestSupport.rowText(list, 0).contains("1st: 1827"));

        // Each zoom click changes the static text size by exactly 1.
        float size = FourDResult.resultTextSize;
        tab.getView().findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(size + 1, FourDResult.resultTextSize, 0);
        tab.getView().findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(size, FourDResult.resultTextSize, 0);
    }

    @Test
    public void multipleMatchFindsPermutationsAndShowsThemInItalics() {
        tab.inputSearch.setText("7281");
        TestSupport.waitFor(() -> "7281".equals(tab.resultsAdapter.query));
        ListView list = TestSupport.list(tab);
        // 7281 matches no prize exactly, so the only row is the no-win message.
        assertEquals(" | Not win any 4D. Better luck next time!!!", TestSupport.rowText(list, 0));

        // The checkbox sets the static fuzzyMatch, and the query is expanded again into all its
        // orderings.
        tab.getView().findViewById(R.id.chk_multiple_match).performClick();
        assertTrue(FourDResult.fuzzyMatch);
        TestSupport.waitFor(() -> tab.resultsAdapter.normalizedQuery.contains("1827"));
        assertTrue(TestSupport.rowText(list, 0).startsWith(" | 13/12/2026 Sun ("));
        TextView top = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_result);
        Spanned text = (Spanned) top.getText();
        // The span check covers only the four digits of the hit, 1827, in the top row.
        int start = text.toString().indexOf("1827");
        StyleSpan[] styles = text.getSpans(start, start + 4, StyleSpan.class);
        boolean italic = false;
        for (StyleSpan style : styles) {
            italic |= style.getStyle() == Typeface.ITALIC;
        }
        assertTrue(italic);
        // Reset here as well as in teardown, since the flag is static.
        FourDResult.fuzzyMatch = false;
    }
}
