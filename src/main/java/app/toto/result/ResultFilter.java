/*
 * Filters a ResultAdapter's entries by the typed text. performFiltering stores the trimmed text on
 * the adapter and collects the entries whose matchesFilter accepts it. publishResults installs
 * that list as the adapter's visible items.
 */
package app.toto.result;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class ResultFilter extends Filter {

	public final ResultAdapter adapter;
	public ResultFilter(ResultAdapter adapter) {

		this.adapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		
		adapter.filterText = constraint.toString().trim();
		List<TotoEntry> visibleList;
		// Empty text hands back allItems itself rather than a copy, so the unfiltered view shares
		// the adapter's full list.
		if (adapter.filterText.length() == 0) {
			visibleList = adapter.allItems;
		} else {
			visibleList = new ArrayList<TotoEntry>();
			for (TotoEntry r : adapter.allItems) {
				if (r.matchesFilter(adapter.filterText)) {
					visibleList.add(r);
				}
			}
		}
		
		final FilterResults results = new FilterResults();
		results.values = visibleList;
		results.count = visibleList.size();
		
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {

		adapter.visibleItems = (ArrayList<TotoEntry>) results.values;
		// A non-empty result notifies a data change. An empty one invalidates the data set, and
		// getCount then reports the single no-win row.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}		
	}
}
