/*
 * Turns a list of TOTO draw entries into list rows. Each row shows the draw date, the drawn
 * numbers as HTML-styled text, and a prize table in a WebView. The adapter keeps the full list and
 * a visible subset. ResultFilter replaces the subset and filterText, and getView reads both, so
 * the filter text decides which entries appear and how their numbers are marked. Tapping the
 * result text, or lifting a touch on the prize table, toggles the row's date in the shared
 * TotoUtil.selectedNumbers set and redraws the list. That switches the row to its prize table with
 * footnote. When no entry is visible, the adapter reports one row and fills it with a no-win
 * message.
 */
package app.toto.result;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualara.sgptoto4d.R;

import app.ads.util.StringHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ResultAdapter extends ArrayAdapter<TotoEntry> {

	public final Activity activity;
	public final TotoResultFragment host;
	/**
	 * Full list given at construction and never reassigned, so every filtering pass starts from
	 * all entries.
	 */
	public final List<TotoEntry> allItems;
	/**
	 * Starts as the same list object as allItems and is replaced by ResultFilter.publishResults.
	 * Counting, item lookup and row binding all read it.
	 */
	public List<TotoEntry> visibleItems;
	/**
	 * Trimmed text from the last filtering pass, and empty when unfiltered. Empty text turns on
	 * colour highlighting, other text underlines contained numbers, and text longer than 15
	 * characters also switches the prize table to per-entry highlighted HTML.
	 */
	public String filterText = "";
	/**
	 * Keyed by the first character of a number string, so "23" looks up "2". Used only when
	 * highlighting is on.
	 */
	public final static Map<String, String> ballColors = new HashMap<String, String>();
	static {
		ballColors.put("0", "#C2185B");
		ballColors.put("1", "#388E3C");
		ballColors.put("2", "#1976D2");
		ballColors.put("3", "#512DA8");
		ballColors.put("4", "#D32F2F");
	}	
	
	/**
	 * Caches a row's subviews and is stored as the row view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder
    {
		public TextView dateView;
		public TextView winningNumbersView;
		public TextView resultView;
		public TextView additionalNumberView;
		public TextView resultAdditionalView;
		public WebView detailsView;
    }

	/**
	 * The host supplies the activity used to inflate rows and the hideKeyboard check used by the
	 * tap handlers.
	 */
	public ResultAdapter(TotoResultFragment host, List<TotoEntry> items) {
		super(host.getActivity(), R.layout.row_layout_toto_result, items);
		this.host = host;
		this.activity = host.getActivity();
		allItems = items;
		visibleItems = allItems;
	}
	
	@Override
	public TotoEntry getItem(int position) {
		
		// The placeholder row reported by getCount has no entry behind it, so lookups return null
		// while nothing is visible.
		if (visibleItems.size() == 0) {
			return null;
		}
		
		return visibleItems.get(position);
	}
	
	@Override
	public int getCount(){
	
		// Reports one row for an empty result so the list shows the no-win message instead of
		// staying blank.
		if (visibleItems.size() == 0) {
			return 1;
		}
		
		return visibleItems.size();
	}
	
	@Override
	public Filter getFilter() {
		// Each call builds a fresh ResultFilter bound to this adapter.
		return new ResultFilter(this);
	}	
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		
		// Listeners are attached only when a row is first inflated. They read the holder's current
		// date text, so after recycling they act on whichever entry the row now shows.
		if (view == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.row_layout_toto_result, null);									
			
			final ViewHolder newHolder = new ViewHolder();
			
			newHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
			// Forwards the date tap as a ListView item click, using the position stored in the
			// date view's tag on every bind.
			newHolder.dateView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					((ListView)parent).performItemClick(newHolder.dateView, (Integer)newHolder.dateView.getTag(), 0);
				} 
			});
			
			newHolder.winningNumbersView = (TextView) view.findViewById(R.id.tv_winning_numbers);
			
			newHolder.resultView = (TextView) view.findViewById(R.id.tv_result);
			newHolder.resultView.setClickable(true);
			newHolder.resultView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// When host.hideKeyboard() returns true, the tap is consumed without changing
					// the selection.
					if (host.hideKeyboard()) {
						return;
					}
					
					// Skips the placeholder row, whose date view is hidden and belongs to no
					// entry.
					if (visibleItems.size() > 0) {
					
						String date = newHolder.dateView.getText().toString();
						
						// Selection is kept by draw date in a static set, so it outlasts this
						// adapter and row recycling.
						if (TotoUtil.selectedNumbers.contains(date)) {
							TotoUtil.selectedNumbers.remove(date);
						} else {
							TotoUtil.selectedNumbers.add(date);
						}
						
						// Redraw so the toggled row switches between the compact and expanded
						// prize table.
						notifyDataSetChanged();
					}
				} 
			});
			
			newHolder.additionalNumberView = (TextView) view.findViewById(R.id.tv_additional_number);
			newHolder.resultAdditionalView = (TextView) view.findViewById(R.id.tv_result_additional_number);
			newHolder.detailsView = (WebView) view.findViewById(R.id.wv_details); 
			newHolder.detailsView.setOnTouchListener(new View.OnTouchListener() {
			    
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			         
					// Only the release of a touch toggles the selection and consumes the event.
					// Other actions return false and stay with the WebView's own handling.
					if(event.getAction() == MotionEvent.ACTION_UP) {
			         
						if (host.hideKeyboard()) {
							return true;
						}
						
						if (visibleItems.size() > 0) {
						
							String date = newHolder.dateView.getText().toString();
							
							if (TotoUtil.selectedNumbers.contains(date)) {
								TotoUtil.selectedNumbers.remove(date);
							} else {
								TotoUtil.selectedNumbers.add(date);
							}
							
							notifyDataSetChanged();
						}
			        	
						return true;
			        } 
			    
					return false;
			    } 
			});			
						
			view.setTag(newHolder);
		}
		
		ViewHolder holder = (ViewHolder)view.getTag();
		
		// Refreshed on every bind because a recycled row may now stand at a different position.
		holder.dateView.setTag(position);
		// Sizes are reset on every bind because the latest row enlarges its text, and a recycled
		// view would otherwise keep the larger size.
		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.smallTextSize);										
		holder.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize);										
		holder.resultAdditionalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize);
		holder.winningNumbersView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize - 10);
		holder.additionalNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize - 10);
		
		// Placeholder row: only the message stays visible, and the entry-dependent views are
		// hidden.
		if (visibleItems.size() == 0) {
			
			holder.resultView.setText("Not win any TOTO.\nBetter luck next time!!!");
			holder.dateView.setVisibility(View.GONE);
			holder.resultAdditionalView.setVisibility(View.GONE);
			holder.additionalNumberView.setVisibility(View.GONE);
			holder.winningNumbersView.setVisibility(View.GONE);
			holder.detailsView.setVisibility(View.GONE);
			return view;
		}
		
		// Restores the date view, which a recycled placeholder row may have hidden.
		holder.dateView.setVisibility(View.VISIBLE);
		final TotoEntry item = visibleItems.get(position);
		boolean isLatest = item.drawDate.equals(TotoUtil.latestDrawDate);
		if (isLatest) {
			holder.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize + 3);										
			holder.resultAdditionalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TotoEntry.largeTextSize + 3);
		}
		
		boolean isSelected = TotoUtil.selectedNumbers.contains(item.drawDate);
		// Any non-empty filter turns off colour highlighting and switches to underlining the
		// numbers contained in the filter.
		boolean highlight = TotoEntry.highlightMatches && (filterText.length() == 0);
		// The opening bold tag is shared by both layouts and closed only after the main numbers.
		// In sorted mode for older draws nothing is added here, and the merged list comes after
		// the close.
		StringBuilder sb = new StringBuilder("<b>");
		
		// Main numbers in draw order, used for the latest draw or when sorting is off.
		if (isLatest || !TotoEntry.showSorted) {
			Vector<String> numbers = item.numbers;
			for (int i = 0; i < numbers.size(); i++) {
				if (i > 0) sb.append("&nbsp;&nbsp;"); // space between numbers
				String number = numbers.get(i); 
				if (highlight) {
					sb.append("<font color=");
					sb.append(ballColors.get(number.substring(0, 1)));
					sb.append(">");
					sb.append(number);
					sb.append("</font>");
				} else if (filterText.contains(number)) {
					sb.append("<u><font color=#cc0029>");
					sb.append(number);
					sb.append("</font></u>");
				} else {
					sb.append(number);
				}
			}
		}
		
		sb.append("</b>");
		
		// The latest draw puts its bonus number in a separate view and shows the label views.
		// Older draws fold the bonus into the same line.
		if (isLatest) {

			holder.resultView.setText(Html.fromHtml(sb.toString()));
			
			CharSequence result = item.bonusNumber;
			if (highlight) {
				sb = new StringBuilder("<font color=");
				sb.append(ballColors.get(item.bonusNumber.substring(0, 1)));
				sb.append(">");
				sb.append(result);
				sb.append("</font>");
				result = Html.fromHtml(sb.toString());
				holder.resultAdditionalView.setText(result);
			
			} else if (!filterText.contains(result)) {
				holder.resultAdditionalView.setText(result);
			
			} else {
				sb = new StringBuilder();
				sb.append("<u><font color=#cc0029>");
				sb.append(item.bonusNumber);
				sb.append("</font></u>");
				result = Html.fromHtml(sb.toString());
				holder.resultAdditionalView.setText(result);
			}
			
			holder.resultAdditionalView.setVisibility(View.VISIBLE);
			holder.additionalNumberView.setVisibility(View.VISIBLE);
			holder.winningNumbersView.setVisibility(View.VISIBLE);
			
		} else {
			
			if (TotoEntry.showSorted) {
				// Works on a copy so the entry's own number list is not changed by adding the
				// bonus. Sorting is by string, which gives numeric order for zero-padded two-digit
				// values, such as "07" before "12".
				Vector<String> allNumbers = new Vector<String>(item.numbers);
				allNumbers.add(item.bonusNumber);
				Collections.sort(allNumbers);
				
				for (int i = 0; i < allNumbers.size(); i++) {
					if (i > 0) sb.append("&nbsp;&nbsp;"); // space between numbers
					String number = allNumbers.get(i);
					// The bonus is set in italics and main numbers in bold, so the bonus stays
					// recognisable after sorting.
					boolean isBonus = item.bonusNumber.equals(number);
					if (isBonus) {
						sb.append("<i>");
					} else {
						sb.append("<b>");
					}
					
					if (highlight) {
						sb.append("<font color=");
						sb.append(ballColors.get(number.substring(0, 1)));
						sb.append(">");
						sb.append(number);
						sb.append("</font>");
					} else if (filterText.contains(number)) {
						sb.append("<u><font color=#cc0029>");
						sb.append(number);
						sb.append("</font></u>");
					} else {
						sb.append(number);
					}
					
					if (isBonus) {
						sb.append("</i>");
					} else {
						sb.append("</b>");
					}
				}
			} else {
				// Unsorted older draws: the italic bonus follows the main numbers after a double
				// space.
				sb.append("&nbsp;&nbsp;");
				sb.append("<i>");
				String bonus = item.bonusNumber;
				
				if (highlight) {
					sb.append("<font color=");
					sb.append(ballColors.get(bonus.substring(0, 1)));
					sb.append(">");
					sb.append(bonus);
					sb.append("</font>");
				} else if (filterText.contains(bonus)) {
					sb.append("<u><font color=#cc0029>");
					sb.append(bonus);
					sb.append("</font></u>");
				} else {
					sb.append(bonus);
				}
				
				sb.append("</i>");
			}
				
			holder.resultView.setText(Html.fromHtml(sb.toString()));
			
			// The labels and separate bonus view are used only by the latest draw.
			holder.resultAdditionalView.setVisibility(View.GONE);
			holder.additionalNumberView.setVisibility(View.GONE);
			holder.winningNumbersView.setVisibility(View.GONE);
		}
		
		// Rows that are neither the latest draw nor selected show the prize table without
		// footnote, and only when showPrizeTable is on. The latest draw and selected rows always
		// show the table with footnote.
		if (!isLatest && !isSelected) {
			if (!TotoEntry.showPrizeTable) {
				holder.detailsView.setVisibility(View.GONE);
			} else {
				// prize table without footnote, built once per entry
				if (filterText.length() <= 15 && item.cachedHtml == null) {
					// Font size 4 when StringHelper.maxWidth is at least 600, otherwise 3.
					int fontSize = (StringHelper.maxWidth >= 600) ? 4 : 3;
					StringBuilder table = new StringBuilder();
					table.append("<html><body><font size=" + fontSize + ">");
					table.append("<table width=100%>");
					table.append("<tr bgcolor=#837E7C><td align=center width=30%><font color=#FFFFFF size=" + fontSize + ">Prize Group</font></td>");
					table.append("<td align=center width=33%><font color=#FFFFFF size=" + fontSize + ">Share Amount</font></td>");
					table.append("<td align=center width=37%><font color=#FFFFFF size=" + fontSize + ">Winning Shares</font></td></tr>");
					
					// prizeData holds rows separated by "|" and cells by "^". For example,
					// "A^B^C|D^E^F" gives two rows of three cells, and the even-indexed rows are
					// shaded.
					String[] entryParts = item.prizeData.split("\\|");
					for (int j = 0; j < entryParts.length; j++) {
						table.append((j % 2 == 0) ? "<tr bgcolor=#E5E4E2>" : "<tr>");
						String[] cellParts = entryParts[j].split("\\^");
						for (int k = 0; k < cellParts.length; k++) {
							table.append("<td align=center><font size=");
							table.append(fontSize);
							table.append(">");
							table.append(cellParts[k]);
							table.append("</font></td>");
						}
						table.append("</tr>");
					}
					table.append("</table>");
					table.append("</font></body></html>");
					item.cachedHtml = table.toString();
				}
				// Filters longer than 15 characters get a table rebuilt with the matching prize
				// row marked. Shorter ones reuse the cached table.
				holder.detailsView.loadDataWithBaseURL("", (filterText.length() > 15) 
						? item.buildDetailHtml(filterText, false)
						: item.cachedHtml, "text/html", "UTF-8", "");
				holder.detailsView.setVisibility(View.VISIBLE);
			}
		} else {
			// prize table with footnote, built once per entry
			if (filterText.length() <= 15 && item.cachedPrizeHtml == null) {
				int fontSize = (StringHelper.maxWidth >= 600) ? 4 : 3;
				StringBuilder table = new StringBuilder();
				table.append("<html><body><font size=" + fontSize + ">");
				table.append("<table width=100%>");
				table.append("<tr bgcolor=#837E7C><td align=center width=30%><font color=#FFFFFF size=" + fontSize + ">Prize Group</font></td>");
				table.append("<td align=center width=33%><font color=#FFFFFF size=" + fontSize + ">Share Amount</font></td>");
				table.append("<td align=center width=37%><font color=#FFFFFF size=" + fontSize + ">Winning Shares</font></td></tr>");
				
				String[] entryParts = item.prizeData.split("\\|");
				for (int j = 0; j < entryParts.length; j++) {
					table.append((j % 2 == 0) ? "<tr bgcolor=#E5E4E2>" : "<tr>");
					String[] cellParts = entryParts[j].split("\\^");
					for (int k = 0; k < cellParts.length; k++) {
						table.append("<td align=center><font size=");
						table.append(fontSize);
						table.append(">");
						table.append(cellParts[k]);
						table.append("</font></td>");
					}
					table.append("</tr>");
				}
				table.append("</table>");
				// The footnote is appended as given, after the table and inside the font element.
				table.append(item.footnote);
				table.append("</font></body></html>");
				item.cachedPrizeHtml = table.toString();
			}
			holder.detailsView.loadDataWithBaseURL("", (filterText.length() > 15) 
					? item.buildDetailHtml(filterText, true)
					: item.cachedPrizeHtml, "text/html", "UTF-8", "");
			holder.detailsView.setVisibility(View.VISIBLE);
		}
		
		// The latest draw gets a centred header. When a jackpot amount is known, the next jackpot
		// date and amount appear above the bold date and its day label.
		if (isLatest) {
			if (TotoUtil.jackpotAmount.length() > 0) {
				sb = new StringBuilder("<h1>NEXT JACKPOT:<br><font color=#cc0029>");
				sb.append(TotoUtil.nextJackpotDate);
				sb.append("</font><br>");
				sb.append(TotoUtil.jackpotAmount);
				sb.append("</h1><b>");
				holder.dateView.setText(Html.fromHtml(sb.append(item.drawDate).append(" (").append(item.getDayLabel()).append(")</b>").toString()));
			} else {				
				holder.dateView.setText(Html.fromHtml(new StringBuilder("<b>").append(item.drawDate).append(" (").append(item.getDayLabel()).append(")</b>").toString()));
			}
			holder.dateView.setGravity(Gravity.CENTER);			
		} else {
			// Older draws show the plain date text, left-aligned, because recycled rows may carry
			// the latest row's centring.
			holder.dateView.setText(item.drawDate);		
			holder.dateView.setGravity(Gravity.LEFT);
		}		
		
		// alternate row shading only for unselected rows while the prize table is hidden
		view.setBackgroundColor(!isSelected && !TotoEntry.showPrizeTable && position % 2 != 0 ? 0xFFF4F6F6 : 0xFFFFFFFF);
					
		return view;
	}
}
