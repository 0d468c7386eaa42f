/*
 * Unit tests for the 4D text rules: normalising typed numbers, removing duplicates with padding,
 * expanding a query into every ordering when multiple match is on, and matching a result's prizes
 * against a query.
 */
package app.fourd.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class FourDRulesTest {

    @After
    public void tearDown() {
        // fuzzyMatch is static, so it is reset after each test.
        FourDResult.fuzzyMatch = false;
    }

    @Test
    public void normalizeNumbersWantsOneDistinctNumberALine() {
        // Each line must hold exactly one four-digit number; the numbers are joined, each followed
        // by a space.
        assertEquals("1234 0042 ", ResultUtils.normalizeNumbers("1234\n0042"));
        // A repeated number, two numbers on one line, or a number with three digits gives null.
        assertNull(ResultUtils.normalizeNumbers("1234\n1234"));
        assertNull(ResultUtils.normalizeNumbers("1234 5678"));
        assertNull(ResultUtils.normalizeNumbers("123\n5678"));
        assertNull(ResultUtils.normalizeNumbers(""));
    }

    @Test
    public void dedupeNumbersKeepsFirstSeenOrderPadded() {
        // 42 is padded to 0042, the second 0042 is dropped, and 7 becomes 0007, in the order first
        // seen.
        assertEquals("0042 0007 ", ResultUtils.dedupeNumbers("42 0042 7"));
        // Words and five-digit numbers are dropped along with the repeat.
        assertEquals("1827 ", ResultUtils.dedupeNumbers("1827 x 12345 1827"));
        assertEquals("", ResultUtils.dedupeNumbers(""));
    }

    @Test
    public void expandQueryAddsEveryOrderingOnlyForMultipleMatch() {
        // With multiple match off, the query is returned unchanged.
        assertEquals("112 4", FourDResult.expandQuery("112 4"));
        FourDResult.fuzzyMatch = true;
        // 112 has only 3 distinct orderings; 4, a single digit, is left as it is.
        assertEquals("112 121 211 4", FourDResult.expandQuery("112 4"));
        // Four different digits give 4! = 24 orderings.
        assertEquals(24, FourDResult.expandQuery("1234").split(" ").length);
    }

    @Test
    public void matchesLooksForAnyPrizeInTheQuery() {
        FourDResult result = new FourDResult("1111", "2222", "3333", new Vector<>(Arrays.asList("4444")),
                new Vector<>(Arrays.asList("5555")), "13/12/2026 Sun");
        // One prize number anywhere in the query is enough; 1112 does not count as 1111.
        assertTrue(result.matches("0000 3333"));
        assertTrue(result.matches("5555"));
        assertFalse(result.matches("1112 6666"));
    }
}
