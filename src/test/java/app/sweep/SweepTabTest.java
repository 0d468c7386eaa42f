package app.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SweepTabTest {

    SweepFragment tab;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startServer(TestSupport.sampleData());
        TestSupport.startApp();
        tab = SweepFragment.instance;
        // loading turns false once the first load is over, so the tests see the final list.
        TestSupport.waitFor(() -> !tab.loading);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void firstLoadFetchesWhenTheLatestDrawIsNotOfThisMonth() throws Exception {
        // the bundled history ends in November 2026; the server has December's draw
        ListView list = TestSupport.list(tab);
        // Row text is the visible texts joined by " | ". The newest draw comes first and is marked
        // (Latest).
        assertTrue(TestSupport.rowText(list, 0).startsWith(" | 02/12/2026 Wed (Latest) | 1st Prize | 8197945"));
        assertTrue(TestSupport.rowText(list, 1).startsWith(" | 04/11/2026 Wed | 1st Prize | 4490133"));
        assertTrue(ShadowToast.showedToast("Got new SWEEP results.\nGood luck!!!"));
        // A saved line starts with the date as yyyymmdd, followed by tab-separated prize|number
        // fields.
        assertTrue(TestSupport.savedLines("sweep_46.dat").get(0).startsWith("20261202\t1st Prize|8197945\t2nd Prize|6215807"));
    }

    @Test
    public void keypadFindsSevenDigitNumbersAndHidesUnmatchedGroups() {
        tab.searchInput.performClick();
        assertEquals(View.VISIBLE, tab.keyboardLayout.getVisibility());
        TestSupport.tapKeys(tab.keyboardLayout, "8197945");
        // After seven digits, the search text ends with a space.
        assertEquals("8197945 ", tab.searchInput.getText().toString());
        // adapter.query holds the normalized number once the asynchronous filter has run.
        TestSupport.waitFor(() -> "8197945".equals(tab.adapter.query));
        ListView list = TestSupport.list(tab);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_first_prize).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_second_prize).getVisibility());
        // Inside a matching row, only the prize group holding the number stays visible.
        assertEquals(View.GONE, row.findViewById(R.id.tv_jackpot_prizes).getVisibility());
    }

    @Test
    public void aShortNumberIsPaddedAndMatchesByItsLastTwoDigits() {
        tab.searchInput.setText("21");
        // "21" is padded to 0000021, and its two digits are also kept in selectedNumbers to match
        // Delight 2D prizes.
        TestSupport.waitFor(() -> "0000021".equals(tab.adapter.query));
        assertTrue(tab.adapter.selectedNumbers.contains("21"));
        ListView list = TestSupport.list(tab);
        // Delight 2D 21 was drawn on 02/12 and 04/11
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delight2d_prizes).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_first_prize).getVisibility());
        // The 04/11 row shows only its Delight 2D group.
        assertTrue(TestSupport.rowText(list, 1).startsWith(" | 04/11/2026 Wed | Delight 2D Prizes | 94      21"));
    }
}
