/*
 * Binds a list of draw results to list rows and narrows that list by search text. ResultFilter
 * builds the subset from allResults off the UI thread, then on the UI thread stores the trimmed
 * query, its expanded form and the subset on the adapter. getView reads those three fields and the
 * static settings in FourDResult to build each row's HTML, underlining matched numbers.
 * visibleResults starts as the full list, and when it is empty the adapter reports one row that
 * shows a no-win message.
 */
package app.fourd.result;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.qualara.sgptoto4d.R;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends ArrayAdapter<FourDResult> {

    /**
     * Expanded query from the last filter pass; getView underlines any prize it contains. Empty
     * means no search is active.
     */
    public String normalizedQuery = "";
    /**
     * Trimmed text as typed. A match found in normalizedQuery but not here is shown in italics,
     * which marks it as found only through expansion.
     */
    public String query = "";

    public final Activity activity;
    public final List<FourDResult> allResults;
    /**
     * Subset currently shown. ResultFilter.publishResults replaces it as a whole.
     */
    public List<FourDResult> visibleResults;

    public ResultAdapter(Activity activity, List<FourDResult> results) {
        super(activity, R.layout.row_layout_4d_result, results);
        this.activity = activity;
        this.allResults = results;
        this.visibleResults = results;
    }

    @Override
    public FourDResult getItem(int location) {
        // Returns null for the placeholder row that getCount adds when nothing is visible.
        return visibleResults.size() == 0 ? null : visibleResults.get(location);
    }

    @Override
    public int getCount() {
        // Reports one row when the list is empty, so getView can show the no-win message instead
        // of an empty list.
        return visibleResults.size() == 0 ? 1 : visibleResults.size();
    }

    @Override
    public Filter getFilter() {
        return new ResultFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Rows are recycled: the layout is inflated and its views looked up once per new row, and
        // the ViewHolder rides on the view's tag for later binds.
        if (null == convertView) {
            row = activity.getLayoutInflater().inflate(FourDResult.verticalLayout ?
                    R.layout.row_layout_4d_result_vertical : R.layout.row_layout_4d_result, null);
            ViewHolder holder = new ViewHolder();

            holder.dateView = (TextView) row.findViewById(R.id.tv_date);
            holder.top3PrizesView = (TextView) row.findViewById(R.id.tv_top_3_prizes);
            holder.resultView = (TextView) row.findViewById(R.id.tv_result);
            holder.starterPrizesView = (TextView) row.findViewById(R.id.tv_starter_prizes);
            holder.starterResultView = (TextView) row.findViewById(R.id.tv_result_starter);
            holder.consolationPrizesView = (TextView) row.findViewById(R.id.tv_consolation_prizes);
            holder.consolationResultView = (TextView) row.findViewById(R.id.tv_result_consolation);

            row.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) row.getTag();
        // Sizes are reapplied on every bind because they come from static settings that can change
        // between binds. The three prize-group views run 10 units below the result size, for
        // example 20 against the default 30.
        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.dateTextSize);
        holder.resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.resultTextSize);
        holder.starterResultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.starterTextSize);
        holder.consolationResultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.starterTextSize);
        holder.top3PrizesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.resultTextSize - 10);
        holder.starterPrizesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.resultTextSize - 10);
        holder.consolationPrizesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FourDResult.resultTextSize - 10);

        // The placeholder branch hides every view except resultView, so a recycled row must have
        // its views made visible again, both in the else branch and at the visibility step further
        // down.
        if (visibleResults.size() == 0) {
            holder.resultView.setText("Not win any 4D.\nBetter luck next time!!!");
            holder.top3PrizesView.setVisibility(View.GONE);
            holder.starterPrizesView.setVisibility(View.GONE);
            holder.starterResultView.setVisibility(View.GONE);
            holder.consolationPrizesView.setVisibility(View.GONE);
            holder.consolationResultView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            return row;
        } else {
            holder.starterResultView.setVisibility(View.VISIBLE);
            holder.consolationResultView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
        }

        FourDResult tmpResult = visibleResults.get(position);
        // A row gets the full labeled layout when it is the selected date or has no date. Other
        // rows show the three top prizes on one line separated by spaces. Per-prize colors apply
        // only when highlightFirst is on and no search is active.
        boolean isSelectedDate = tmpResult.drawDate.equals(ResultUtils.selectedDate);
        boolean dateSelected = isSelectedDate || tmpResult.drawDate.equals("");
        boolean doHighlightFirst = FourDResult.highlightFirst && normalizedQuery.length() ==0;

        StringBuilder mainResult = new StringBuilder();
        if (dateSelected) {
            mainResult.append("<small>1st:</small> <b>");
        } else {
            mainResult.append("<b>");
        }
        if (doHighlightFirst) mainResult.append("<font color=#C2185B>");
        // Every prize below follows the same rule: if the expanded query contains the number, it
        // is underlined in red, and it is also italic when the typed query does not contain it.
        // With fuzzy search on and 1234 typed, a prize of 4321 is underlined and italic, while
        // 1234 is only underlined.
        if (normalizedQuery.contains(tmpResult.firstPrize)) {
            if (!query.contains(tmpResult.firstPrize)) mainResult.append("<i>");
            mainResult.append("<u><font color=#cc0029>").append(tmpResult.firstPrize).append("</font></u>");
            if (!query.contains(tmpResult.firstPrize)) mainResult.append("</i>");
        } else {
            mainResult.append(tmpResult.firstPrize);
        }
        if (doHighlightFirst) mainResult.append("</font>");
        if (dateSelected) {
            mainResult.append("</b><br><small>2nd: </small><b>");
        } else {
            mainResult.append("&nbsp;&nbsp;&nbsp;");
        }

        if (doHighlightFirst) mainResult.append("<font color=#388E3C>");
        if (normalizedQuery.contains(tmpResult.secondPrize)) {
            if (!query.contains(tmpResult.secondPrize)) mainResult.append("<i>");
            mainResult.append("<u><font color=#cc0029>").append(tmpResult.secondPrize).append("</font></u>");
            if (!query.contains(tmpResult.secondPrize)) mainResult.append("</i>");
        } else {
            mainResult.append(tmpResult.secondPrize);
        }
        if (doHighlightFirst) mainResult.append("</font>");
        if (dateSelected) {
            mainResult.append("</b><br><small>3rd: </small><b>");
        } else {
            mainResult.append("&nbsp;&nbsp;&nbsp;");
        }

        if (doHighlightFirst) mainResult.append("<font color=#1976D2>");
        if (normalizedQuery.contains(tmpResult.thirdPrize)) {
            if (!query.contains(tmpResult.thirdPrize)) mainResult.append("<i>");
            mainResult.append("<u><font color=#cc0029>").append(tmpResult.thirdPrize).append("</font></u>");
            if (!query.contains(tmpResult.thirdPrize)) mainResult.append("</i>");
        } else {
            mainResult.append(tmpResult.thirdPrize);
        }
        if (doHighlightFirst) mainResult.append("</font>");
        mainResult.append("</b>");
        holder.resultView.setText(Html.fromHtml(mainResult.toString()));

        // Starter and consolation numbers wrap after splitWidth entries. In the horizontal layout,
        // ten numbers form two lines of five (indexes 0-4 and 5-9). In the vertical layout they go
        // two per line, with a wider gap within each pair.
        int splitWidth = FourDResult.verticalLayout ? 2 : 5;
        String separator = FourDResult.verticalLayout ? "&nbsp;&nbsp;&nbsp;" : "&nbsp;&nbsp;";
        StringBuilder starterResult = new StringBuilder();
        // Bold applies only in the labeled layout, matching the top-prize text.
        if (dateSelected) starterResult.append("<b>");
        if (doHighlightFirst) starterResult.append("<font color=#512DA8>");
        for (int i = 0; i < tmpResult.starterPrizes.size(); i++) {
            if (i > 0 && i % splitWidth == 0) {
                starterResult.append("<br>");
            } else if (i > 0){
                starterResult.append(separator);
            }

            String tmpStrKey = tmpResult.starterPrizes.get(i);
            if (normalizedQuery.contains(tmpStrKey)) {
                if (!query.contains(tmpStrKey)) starterResult.append("<i>");
                starterResult.append("<u><font color=#cc0029>").append(tmpStrKey).append("</font></u>");
                if (!query.contains(tmpStrKey)) starterResult.append("</i>");
            } else {
                starterResult.append(tmpStrKey);
            }
        }
        if (doHighlightFirst) starterResult.append("</font>");
        if (dateSelected) starterResult.append("</b>");
        holder.starterResultView.setText(Html.fromHtml(starterResult.toString()));

        // Built the same way as the starter text, with its own highlight color.
        StringBuilder consolationResult = new StringBuilder();
        if (dateSelected) consolationResult.append("<b>");
        if (doHighlightFirst) consolationResult.append("<font color=#795548>");
        for (int i = 0; i < tmpResult.consolationPrizes.size(); i++) {
            if (i > 0 && i % splitWidth == 0) {
                consolationResult.append("<br>");
            } else if (i > 0){
                consolationResult.append(separator);
            }

            String tmpStrKey = tmpResult.consolationPrizes.get(i);
            if (normalizedQuery.contains(tmpStrKey)) {
                if (!query.contains(tmpStrKey)) consolationResult.append("<i>");
                consolationResult.append("<u><font color=#cc0029>").append(tmpStrKey).append("</font></u>");
                if (!query.contains(tmpStrKey)) consolationResult.append("</i>");
            } else {
                consolationResult.append(tmpStrKey);
            }
        }
        if (doHighlightFirst) consolationResult.append("</font>");
        if (dateSelected) consolationResult.append("</b>");
        holder.consolationResultView.setText(Html.fromHtml(consolationResult.toString()));

        // The three prize-group views are shown only in the labeled layout. The result views
        // beside them stay visible in both layouts.
        int visibility = dateSelected ? View.VISIBLE : View.GONE;
        holder.top3PrizesView.setVisibility(visibility);
        holder.starterPrizesView.setVisibility(visibility);
        holder.consolationPrizesView.setVisibility(visibility);

        // Only the selected draw gets its date in bold, centered and followed by dateLabel, such
        // as "(Today)". An undated row in the labeled layout shows empty date text.
        if (isSelectedDate) {
            holder.dateView.setText(Html.fromHtml(new StringBuilder()
                    .append("<b>").append(tmpResult.drawDate)
                    .append(" (").append(tmpResult.dateLabel()).append(")</b>").toString()));
            holder.dateView.setGravity(Gravity.CENTER);
        } else {
            holder.dateView.setText(tmpResult.drawDate);
            holder.dateView.setGravity(Gravity.LEFT);
        }

        // Alternates white and a light tint by position parity, so adjacent rows differ.
        row.setBackgroundColor(position%2 == 0 ? Color.WHITE : 0xfff4f6f6);
        return row;
    }

    /**
     * Caches the seven TextViews of one row so getView avoids repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView top3PrizesView;
        public TextView resultView;
        public TextView starterPrizesView;
        public TextView starterResultView;
        public TextView consolationPrizesView;
        public TextView consolationResultView;
    }

    /**
     * The filter framework calls performFiltering on a worker thread and publishResults on the UI
     * thread. The expanded query is held in a field between the two calls.
     */
    public static class ResultFilter extends Filter {

        public final ResultAdapter adapter;

        /** The expanded query being filtered; publishResults hands it to the adapter. */
        public String normalizedQuery = "";

        public ResultFilter(ResultAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence query) {
            // The adapter gets both the trimmed and the expanded query, because getView compares
            // the two to choose italics.
            normalizedQuery = FourDResult.expandQuery(query.toString().trim());

            List<FourDResult> tmpResults;
            // A blank query shows the whole list itself rather than a copy. Otherwise the kept
            // results stay in allResults order.
            if (normalizedQuery.length() == 0) {
                tmpResults = adapter.allResults;
            } else {
                tmpResults = new ArrayList<FourDResult>();

                for (FourDResult result : adapter.allResults) {
                    // matches is given the expanded string, so with fuzzy search a result is kept
                    // when any ordering of a typed number appears among its prizes.
                    if (result.matches(normalizedQuery)) {
                        tmpResults.add(result);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = tmpResults;
            filterResults.count = tmpResults.size();
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The query reaches the adapter here, on the UI thread, together with its results.
            adapter.query = constraint.toString().trim();
            adapter.normalizedQuery = normalizedQuery;
            adapter.visibleResults = (ArrayList<FourDResult>)results.values;

            // Zero results take the invalidated path, but getCount still reports the single
            // placeholder row.
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }
}
