/*
 * Unit tests of SWEEP number handling: SweepHelper.normalizeNumbers turning typed text into
 * seven-digit numbers, and the adapter's filter choosing which draws match a query. filter clears
 * filteredResults first and then waits until the filter publishes a new list, because filtering
 * finishes asynchronously.
 */
package app.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SweepRulesTest {

    @Test
    public void normalizeNumbersKeepsDistinctSevenDigitNumbers() {
        // "12" and "0012" both become 0000012, so the second is dropped as a duplicate. "x" and
        // the eight-digit number are dropped, and each kept number is followed by one space.
        assertEquals("0000012 ", SweepHelper.normalizeNumbers("12 0012 x 12345678"));
        // Runs of spaces are accepted, and input order is kept.
        assertEquals("1234567 0000001 ", SweepHelper.normalizeNumbers("1234567  1"));
        assertEquals("", SweepHelper.normalizeNumbers(""));
    }

    @Test
    public void filterPadsOrCutsToSevenDigitsAndMatchesTheLastTwo() {
        SweepResult draw = new SweepResult("02/12/2026 Wed");
        draw.firstPrizeNumber = "3456789";
        draw.delight2dPrizes.add("42");
        SweepResult other = new SweepResult("04/11/2026 Wed");
        other.secondPrizeNumber = "0000123";
        List<SweepResult> all = new ArrayList<>(Arrays.asList(draw, other));
        SweepResultAdapter adapter = new SweepResultAdapter(Robolectric.buildActivity(android.app.Activity.class).get(), all);

        filter(adapter, "123456789");
        // Unlike normalizeNumbers, the filter cuts a nine-digit query to its last seven digits and
        // adds that number's last two digits. 3456789 matches only the first draw's first prize.
        assertEquals(Arrays.asList("3456789", "89"), new ArrayList<>(adapter.selectedNumbers));
        assertEquals(Arrays.asList(draw), adapter.filteredResults);

        filter(adapter, " 123  42 ");
        // Each number is padded to seven digits and followed by its last two digits. 0000123
        // matches the other draw's second prize, and 42 matches the first draw's Delight 2D prize.
        assertEquals(Arrays.asList("0000123", "23", "0000042", "42"), new ArrayList<>(adapter.selectedNumbers));
        assertEquals(Arrays.asList(draw, other), adapter.filteredResults);

        filter(adapter, "");
        // An empty query gives back the very same list instance.
        assertTrue(adapter.filteredResults == all);
    }

    static void filter(SweepResultAdapter adapter, String query) {
        adapter.filteredResults = null;
        adapter.getFilter().filter(query);
        TestSupport.waitFor(() -> adapter.filteredResults != null);
    }
}
