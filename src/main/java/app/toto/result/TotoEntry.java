/*
 * Holds one draw: its main numbers, bonus number, date, draw number, prize rows, footnote, and two
 * prize-table HTML strings cached by ResultAdapter. The static flags and text sizes are display
 * settings that ResultAdapter reads for every row. matchesFilter decides whether the entry stays
 * visible for a filter. buildDetailHtml renders the prize table with the row for a long filter's
 * match marked, and getDayLabel labels the latest draw.
 */
package app.toto.result;

import app.ads.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class TotoEntry {

	public static boolean enableDetails = true;
	public static boolean showSorted;
	public static boolean showPrizeTable;
	public static boolean highlightMatches;
	public static float smallTextSize = 17;
	public static float largeTextSize = 28;
	
	public Vector<String> numbers = new Vector<String>();
	public String bonusNumber = "";
	public String drawDate = "";
	public String drawNumber = "";
	public String prizeData = "";
	public String footnote = "";
	
	/**
	 * Table with footnote, cached for expanded rows. It stays null until the first bind with a
	 * filter of at most 15 characters.
	 */
	public String cachedPrizeHtml = null;
	/**
	 * Table without footnote, cached the same way for compact rows.
	 */
	public String cachedHtml = null;
	
	public TotoEntry(Vector<String> numbers, String bonusNumber, String drawDate, String drawNumber, String prizeData, String footnote) {
		
		this.numbers = numbers;
		this.bonusNumber = bonusNumber;
		this.drawDate = drawDate;
		this.drawNumber = drawNumber;
		this.prizeData = prizeData;
		this.footnote = footnote;
	}
	
	public boolean matchesFilter(String filterText) {
		
		// Text of up to 15 characters matches when it contains the bonus number or any main
		// number.
		if (filterText.length() <= 15) { // normal row matcher.
			
			if (filterText.contains(bonusNumber)) {
				return true;
			}
			
			for (int i = 0; i < numbers.size(); i++) {
				String number = numbers.get(i);
				if (filterText.contains(number)) {
					return true;
				}
			}
			
			return false;
		}

		// Longer text is treated as a full set of numbers, and 4 or more contained main numbers
		// match at once. Exactly 3 match only when drawNumber sorts at or after "20141009" as a
		// string, or when the text also contains the bonus. For example, three hits with
		// drawNumber "20150101" match.
		int matchCount = 0;
		boolean exactMatch = false;
		for (int i = 0; i < numbers.size(); i++) {
			String number = numbers.get(i);
			if (filterText.contains(number)) {
				matchCount++;
			} else {
				continue;
			}
			
			if (matchCount >= 4) {
				return true;
			}
		}
		if (matchCount == 3) {
			if (drawNumber.compareTo("20141009") < 0) {
				exactMatch = filterText.contains(bonusNumber);
			} else {
				exactMatch = true;
			}
			return exactMatch;
		}		
		
		return false;
	}

	public String buildDetailHtml(String filterText, boolean commentRequired) {
		
		// Finds the prize row to mark. Six main matches mark row 0, and otherwise the row is (6 −
		// matches) × 2, minus 1 when the bonus is among the words. For example, 5 with bonus gives
		// row 1, 5 without gives 2, and 3 without gives 6.
		Vector<Integer> matchRows = new Vector<Integer>();
		if (filterText.length() > 15) {		
			
			// Splits on single spaces, and the empty words left by repeated spaces are skipped.
			String filterWords[] = filterText.split(" ");
			int matchCount = 0;
			boolean specialMatch = false;
			
			for (String filterWord : filterWords) {
				if (filterWord.length() == 0) {
					continue;
				} else if (numbers.contains(filterWord)) {
					matchCount++;
				}				
				if (bonusNumber.equals(filterWord)) {
					specialMatch = true;
				}
			}
			
			if (matchCount >= 3) {
				if (matchCount == 3) {
					if (drawNumber.compareTo("20141009") < 0) {
						if (!specialMatch) {
							// Three matches without the bonus on a draw number sorting before
							// "20141009" are cleared, so no row is marked.
							matchCount = 0;
						}
					}
				}
				if (matchCount > 0) {
					matchRows.add(matchCount == 6 ? Integer.valueOf(0) : Integer.valueOf((6 - matchCount) * 2 - (specialMatch ? 1 : 0)));
				}
			}
		}
		
		int fontSize = (StringHelper.maxWidth >= 600) ? 4 : 3;
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body><font size=" + fontSize + ">");
		sb.append("<table width=100%>");
		sb.append("<tr bgcolor=#837E7C><td align=center width=30%><font color=#FFFFFF size=" + fontSize + ">Prize Group</font></td>");
		sb.append("<td align=center width=33%><font color=#FFFFFF size=" + fontSize + ">Share Amount</font></td>");
		sb.append("<td align=center width=37%><font color=#FFFFFF size=" + fontSize + ">Winning Shares</font></td></tr>");
				
		String[] entryParts = prizeData.split("\\|");
		for (int j = 0; j < entryParts.length; j++) {
			// A matched row gets its own background in place of the alternating shading.
			sb.append(matchRows.contains(Integer.valueOf(j)) ? "<tr bgcolor=#CCFFCC>" : ((j % 2 == 0) ? "<tr bgcolor=#E5E4E2>" : "<tr>"));
			String[] cellParts = entryParts[j].split("\\^");
			for (int k = 0; k < cellParts.length; k++) {
				sb.append("<td align=center><font size=");
				sb.append(fontSize);
				sb.append(">");
				sb.append(cellParts[k]);
				sb.append("</font></td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");

		// Only the expanded form of the table carries the footnote.
		if (commentRequired) {
			sb.append(footnote);
		}
		
		sb.append("</font></body></html>");

		return sb.toString();
	}	
	
	/**
	 * Formats today and then yesterday as "dd/MM/yyyy EEE" and compares each with drawDate. The
	 * day name follows the default locale. For example, a drawDate equal to yesterday's formatted
	 * text returns "Yesterday", and any other date returns "Latest".
	 */
	public String getDayLabel() {
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
		
		if (drawDate.equals(dayFormat.format(calendar.getTime()))) {			
			return "Today";
			
		} else {
			
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			
			if (drawDate.equals(dayFormat.format(calendar.getTime()))) {			
				return "Yesterday";
			}
		}		
		
		return "Latest";
	}
}
