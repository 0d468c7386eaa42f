package app.sweep;

import android.widget.Filter;

import app.common.util.text.HtmlUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns a space-separated query into selected numbers and keeps the draws that contain any of
 * them.
 */
public class SweepFilter extends Filter {

    public final SweepResultAdapter adapter;

    /** The numbers of the query being filtered; publishResults hands them to the adapter. */
    public Set<String> numbers;

    public SweepFilter(SweepResultAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        List<SweepResult> filteredResultList;
        // The constraint must not be null. publishResults keeps the trimmed text on the adapter as
        // its query.
        Set<String> numbers = new LinkedHashSet<>();
        // Split on single spaces. The empty tokens that repeated spaces produce are skipped.
        for (String number : constraint.toString().trim().split(" ")) {
            if (number.length() != 0) {
                // pad or cut each entry to 7 digits
                if (number.length() < 7) {
                    number = HtmlUtil.concat("0000000", number);
                }
                if (number.length() > 7) {
                    // Keeps the last 7 characters, e.g. "123456789" becomes "3456789".
                    number = number.substring(number.length() - 7);
                }
                // A LinkedHashSet drops repeats and keeps the order the numbers were typed.
                numbers.add(number);
                // also match by the last two digits
                numbers.add(number.substring(number.length() - 2));
            }
        }
        // Kept for publishResults, which replaces the adapter's set on the UI thread; getView reads
        // that set to choose query mode and highlighting.
        this.numbers = numbers;
        if (numbers.size() == 0) {
            // An empty query hands back the unfiltered list object itself.
            filteredResultList = adapter.allResults;
        } else {
            filteredResultList = new ArrayList<>();

            // keep results that contain any of the selected numbers
            for (SweepResult result : adapter.allResults) {
                for (String number : numbers) {
                    if (result.firstPrizeNumber.equals(number) || result.secondPrizeNumber.equals(number)
                            || result.thirdPrizeNumber.equals(number) || result.jackpotPrizes.contains(number)
                            || result.luckyPrizes.contains(number) || result.giftPrizes.contains(number)
                            || result.consolationPrizes.contains(number) || result.participationPrizes.contains(number)
                            || result.delight2dPrizes.contains(number)) {
                        filteredResultList.add(result);
                        // Adds a draw once, even if it matches several numbers.
                        break;
                    }
                }
            }
        }
        FilterResults results = new FilterResults();
        // Passing constraints
        results.values = filteredResultList;
        results.count = filteredResultList.size();
        return results;
    }

    /**
     * @noinspection unchecked
     */
    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Unchecked cast. allResults must be an ArrayList, because an empty query passes it
        // through unchanged.
        adapter.query = constraint.toString().trim();
        adapter.selectedNumbers = numbers;
        adapter.filteredResults = (ArrayList<SweepResult>) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // Even with no matches, getCount still reports the one placeholder row.
            adapter.notifyDataSetInvalidated();
        }
    }
}
