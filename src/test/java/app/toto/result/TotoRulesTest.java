/*
 * Unit tests of TOTO rules without Android: how TotoEntry.matchesFilter treats short number lists
 * and six-number tickets, how TotoUtil.formatNumbers reads digit pairs, and which prize row
 * buildDetailHtml highlights. draw builds one fixed result in which only the draw date varies, so
 * the older prize rules can be checked.
 */
package app.toto.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class TotoRulesTest {

    /**
     * Winning numbers are 03 09 15 21 33 41 with additional number 07. The seven prize groups are
     * "name^amount^count" entries separated by "|".
     */
    static TotoEntry draw(String drawNumber) {
        return new TotoEntry(new Vector<>(Arrays.asList("03", "09", "15", "21", "33", "41")), "07",
                "17/12/2026 Thu", drawNumber, "G1^a^1|G2^b^2|G3^c^3|G4^d^4|G5^e^5|G6^f^6|G7^g^7", "");
    }

    @Test
    public void matchesFilterSearchesShortTextAndChecksTickets() {
        TotoEntry entry = draw("20261217");
        // A short filter matches when any of its numbers was drawn, the additional number
        // included, so "41 44" matches but "01 02" does not.
        assertTrue(entry.matchesFilter("07"));
        assertTrue(entry.matchesFilter("41 44"));
        assertFalse(entry.matchesFilter("01 02"));
        // Six numbers are checked as a ticket. Four or three main numbers win, but two main
        // numbers plus the additional number do not.
        assertTrue(entry.matchesFilter("03 09 15 21 44 45"));
        assertTrue(entry.matchesFilter("03 09 15 40 44 45"));
        assertFalse(entry.matchesFilter("03 09 07 40 44 45"));
        // before 9 Oct 2014 three numbers won only with the additional number
        TotoEntry old = draw("20140102");
        // For the 2014 draw, three main numbers alone do not win, while three plus the additional
        // number do.
        assertFalse(old.matchesFilter("03 09 15 40 44 45"));
        assertTrue(old.matchesFilter("03 09 15 07 44 45"));
    }

    @Test
    public void formatNumbersReadsAscendingPairs() {
        // Digits are read in pairs with whitespace ignored. Numbers must rise and stay within 49,
        // a letter O is rejected, and with true six numbers are rejected while seven are accepted.
        assertEquals("01 02 03 04 05 49 ", TotoUtil.formatNumbers("0102 03\n040549", false));
        assertNull(TotoUtil.formatNumbers("010203040549", true));
        assertEquals("01 02 03 04 05 48 49 ", TotoUtil.formatNumbers("01020304054849", true));
        assertNull(TotoUtil.formatNumbers("010302040549", false));
        assertNull(TotoUtil.formatNumbers("010203040550", false));
        assertNull(TotoUtil.formatNumbers("0102O3040549", false));
    }

    @Test
    public void buildDetailHtmlMarksTheWonPrizeRow() {
        // Traced results: six numbers give row 0, five plus the additional number give row 1, five
        // give row 2 and three give row 6. The 2014 draw with three numbers gives no row, and a
        // three-number ticket gives none.
        assertEquals(0, wonRow(draw("20261217"), "03 09 15 21 33 41"));
        assertEquals(1, wonRow(draw("20261217"), "03 09 15 21 33 07 44"));
        assertEquals(2, wonRow(draw("20261217"), "03 09 15 21 33 44"));
        assertEquals(6, wonRow(draw("20261217"), "03 09 15 40 44 45"));
        assertEquals(-1, wonRow(draw("20140102"), "03 09 15 40 44 45"));
        assertEquals(-1, wonRow(draw("20261217"), "03 09 15"));
    }

    static int wonRow(TotoEntry entry, String ticket) {
        // After splitting on "<tr", piece 0 comes before the table and piece 1 is the header, so
        // prize group rows start at index 2.
        String[] rows = entry.buildDetailHtml(ticket, false).split("<tr");
        for (int i = 2; i < rows.length; i++) {
            if (rows[i].startsWith(" bgcolor=#CCFFCC>")) {
                return i - 2;
            }
        }
        return -1;
    }
}
