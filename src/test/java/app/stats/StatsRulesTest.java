/*
 * Unit tests for static helpers of StatsFragment: grouping numbers by how often they were drawn,
 * stepping a value from a start to an end, and building random quick picks that repeat no earlier
 * pick. The helpers that pick at random take a StatsFragment instance, so the class runs under
 * Robolectric to be able to create one.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {

    @Test
    public void groupByCountListsCountsHighestFirst() {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("01", 2);
        counts.put("02", 5);
        counts.put("03", 2);
        counts.put("04", 0);
        // Counts are keyed by two-digit number, and the groups are keyed by count. The key order
        // must run from highest to lowest and keep a zero count, giving 5, 2, 0. The numbers that
        // share a count, here "01" and "03" under 2, are compared as a set because their order
        // inside a group is not checked.
        Map<Integer, Vector<String>> groups = StatsFragment.groupByCount(counts);
        assertEquals(Arrays.asList(5, 2, 0), new ArrayList<>(groups.keySet()));
        assertEquals(new HashSet<>(Arrays.asList("01", "03")), new HashSet<>(groups.get(2)));
    }

    @Test
    public void interpolateRunsFromStartToEnd() {
        // interpolate(start, end, step, steps) gives start at step 0 and end at step == steps.
        assertEquals(229, StatsFragment.interpolate(229, 43, 0, 10));
        assertEquals(43, StatsFragment.interpolate(229, 43, 10, 10));
        assertEquals(10, StatsFragment.interpolate(10, 50, 0, 4));
        assertEquals(50, StatsFragment.interpolate(10, 50, 4, 4));
        // With zero steps the result is the end value, not the start value.
        assertEquals(43, StatsFragment.interpolate(229, 43, 0, 0));
    }

    @Test
    public void quickPicksAreNewCombinations() {
        StatsFragment fragment = new StatsFragment();
        Vector<String> numbers = new Vector<>();
        for (int i = 1; i <= 8; i++) {
            numbers.add(String.format("%02d", i));
        }
        Vector<String> picks = new Vector<>();
        for (int i = 0; i < 5; i++) {
            // There are eight ways to choose 7 numbers out of 8, so five different picks are
            // possible.
            StatsFragment.addRandomCombo(fragment, numbers, 7, picks);
        }
        assertEquals(new HashSet<>(picks).size(), picks.size());
        for (String pick : picks) {
            // A pick is its numbers joined by two non-breaking-space entities, and each pick must
            // hold 7 different numbers.
            List<String> chosen = Arrays.asList(pick.split("&nbsp;&nbsp;"));
            assertEquals(7, new HashSet<>(chosen).size());
        }
        // the whole list is one combination only
        Vector<String> all = new Vector<>();
        StatsFragment.addRandomCombo(fragment, numbers, 8, all);
        StatsFragment.addRandomCombo(fragment, numbers, 8, all);
        // Choosing 8 out of 8 leaves a single combination, so the second call adds nothing and the
        // list keeps one entry.
        assertEquals(1, all.size());

        Vector<Vector<Integer>> digits = new Vector<>();
        for (int position = 0; position < 4; position++) {
            // Each position may hold either its own index or 9. That gives 16 four-digit picks,
            // and "0123" is already taken.
            digits.add(new Vector<>(Arrays.asList(position, 9)));
        }
        Vector<String> existing = new Vector<>(Arrays.asList("0123"));
        String pick = StatsFragment.pickUnique(fragment, digits, existing);
        assertEquals(4, pick.length());
        assertFalse(existing.contains(pick));
        Vector<Vector<Integer>> single = new Vector<>();
        for (int position = 0; position < 4; position++) {
            single.add(new Vector<>(Arrays.asList(position)));
        }
        // With one digit per position, the only possible pick is "0123", which already exists, so
        // pickUnique returns null.
        assertNull(StatsFragment.pickUnique(fragment, single, existing));
    }
}
