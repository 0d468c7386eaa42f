/*
 * Binds sweep draw results into list rows and works with SweepFilter to narrow them by the user's
 * numbers. The filter searches allResults and, when it publishes, replaces filteredResults,
 * selectedNumbers and query; getCount, getItem and getView read only filteredResults, so the list
 * shows the latest published filter output. getView has three modes: a single placeholder row when
 * no result is left, a full row of every prize section when no number is selected, and a query row
 * that shows only the sections holding a selected number, with matches drawn in bold underlined
 * red. Text sizes and the highlight switch come from static settings on SweepResult.
 */
package app.sweep;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.common.util.text.HtmlUtil;

import com.qualara.sgptoto4d.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class SweepResultAdapter extends ArrayAdapter<SweepResult> {

    /**
     * Supplies the layout inflater for new rows.
     */
    public final Activity activity;

    /**
     * Unfiltered list that SweepFilter searches; the same list is handed to ArrayAdapter and is
     * the starting value of filteredResults.
     */
    public final List<SweepResult> allResults;

    /**
     * Rows currently shown. It starts as allResults and is replaced as a whole by
     * SweepFilter.publishResults; an empty list makes getCount report one placeholder row.
     */
    public List<SweepResult> filteredResults;

    /**
     * Numbers that rows are matched and highlighted against; an empty set means full display mode
     * in getView. The filter puts both the 7-digit form of each query number and its last two
     * digits here, so a two-character prize entry can match as well.
     */
    public Set<String> selectedNumbers = new TreeSet<>();

    /**
     * Trimmed constraint text from the last published filter.
     */
    public String query = "";

    /**
     * Caches a row's views in the row's tag so a recycled row skips the findViewById lookups; each
     * prize section has one label view and one value view.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView firstPrizeLabelView;
        public TextView firstPrizeView;
        public TextView secondPrizeLabelView;
        public TextView secondPrizeView;
        public TextView thirdPrizeLabelView;
        public TextView thirdPrizeView;
        public TextView jackpotLabelView;
        public TextView jackpotView;
        public TextView luckyLabelView;
        public TextView luckyView;
        public TextView giftLabelView;
        public TextView giftView;
        public TextView consolationLabelView;
        public TextView consolationView;
        public TextView participationLabelView;
        public TextView participationView;
        public TextView delight2dLabelView;
        public TextView delight2dView;
    }

    /**
     * super receives the full list, but getCount, getItem and getView are overridden to read
     * filteredResults instead.
     */
    public SweepResultAdapter(Activity activity, List<SweepResult> allResults) {
        super(activity, R.layout.row_layout_sweep_result, allResults);
        this.activity = activity;
        this.allResults = allResults;
        this.filteredResults = allResults;
    }

    /**
     * True when any selected number appears in numbers, found by Vector.contains and therefore
     * String.equals. It scans numbers once per selected number, and an empty selection always
     * gives false.
     */
    public final boolean containsSelectedNumber(Vector<String> numbers) {
        for (String number : selectedNumbers) {
            if (numbers.contains(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SweepResult getItem(int position) {
        // getCount reports one row when filteredResults is empty, so position 0 can still be asked
        // for; null is returned then instead of reading the empty list.
        if (this.filteredResults.size() == 0) {
            return null;
        }
        return this.filteredResults.get(position);
    }

    /**
     * Builds HTML for TextView display. Every newLineThreshold-th entry starts a new line. Other
     * entries are separated by non-breaking spaces. For example, threshold 3 and four 7-digit
     * entries give "a&nbsp;&nbsp;&nbsp;b&nbsp;&nbsp;&nbsp;c<br>d". newLineThreshold must be
     * positive, or the modulo throws once the list has two entries.
     */
    public final String formatNumbers(Vector<String> numbers, int newLineThreshold) {
        StringBuilder sb = new StringBuilder();
        String number;
        for (int i = 0; i < numbers.size(); i++) {
            number = numbers.get(i);
            if (i > 0) {
                if (i % newLineThreshold == 0) {
                    sb.append("<br>");
                } else {
                    sb.append("&nbsp;&nbsp;&nbsp;");
                    // Entries shorter than 7 characters get three more spaces before them, so two
                    // 2-character entries on one line are six non-breaking spaces apart.
                    if (number.length() < 7) {
                        sb.append("&nbsp;&nbsp;&nbsp;");
                    }
                }
            }
            // Exact string match against selectedNumbers; a matching entry gets bold, underline
            // and the same red used for matched main prizes in getView.
            if (selectedNumbers.contains(number)) {
                sb.append("<b><u><font color=#cc0029>");
                sb.append(number);
                sb.append("</font></u></b>");
            } else {
                sb.append(number);
            }
        }
        return sb.toString();
    }

    @Override
    public int getCount() {
        // if there is no result, return 1 to show the "no data" message located at position 0
        if (this.filteredResults.size() == 0) {
            return 1;
        }

        return this.filteredResults.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Only a fresh row is inflated and has its views looked up; a recycled row already carries
        // its ViewHolder as the tag. Because rows are recycled, each branch below sets the
        // visibility of every label and value view, so nothing from an earlier binding stays shown
        // or hidden.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
            // Inflated without a parent, so the view is not attached here; the list attaches the
            // returned view itself.
            view = inflater.inflate(R.layout.row_layout_sweep_result, null);

            ViewHolder holder = new ViewHolder();
            holder.dateView = view.findViewById(R.id.tv_date);
            holder.firstPrizeLabelView = view.findViewById(R.id.tv_first_prize_text);
            holder.firstPrizeView = view.findViewById(R.id.tv_first_prize);
            holder.secondPrizeLabelView = view.findViewById(R.id.tv_second_prize_text);
            holder.secondPrizeView = view.findViewById(R.id.tv_second_prize);
            holder.thirdPrizeLabelView = view.findViewById(R.id.tv_third_prize_text);
            holder.thirdPrizeView = view.findViewById(R.id.tv_third_prize);
            holder.jackpotLabelView = view.findViewById(R.id.tv_jackpot_prizes_text);
            holder.jackpotView = view.findViewById(R.id.tv_jackpot_prizes);
            holder.luckyLabelView = view.findViewById(R.id.tv_lucky_prizes_text);
            holder.luckyView = view.findViewById(R.id.tv_lucky_prizes);
            holder.giftLabelView = view.findViewById(R.id.tv_gift_prizes_text);
            holder.giftView = view.findViewById(R.id.tv_gift_prizes);
            holder.consolationLabelView = view.findViewById(R.id.tv_consolation_prizes_text);
            holder.consolationView = view.findViewById(R.id.tv_consolation_prizes);
            holder.participationLabelView = view.findViewById(R.id.tv_participation_prizes_text);
            holder.participationView = view.findViewById(R.id.tv_participation_prizes);
            holder.delight2dLabelView = view.findViewById(R.id.tv_delight2d_prizes_text);
            holder.delight2dView = view.findViewById(R.id.tv_delight2d_prizes);
            view.setTag(holder);
        }

        // Fresh and recycled rows both reach this point with a holder in the tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Sizes are reapplied on every bind because the static sizes on SweepResult may change
        // while rows are recycled. Labels use prizeTextSize minus 10, so with the default 30 they
        // get 20 sp; the three main numbers get 30 sp, and the list sections get
        // smallPrizeTextSize, 24 sp by default.
        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.titleTextSize);
        holder.firstPrizeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.secondPrizeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.thirdPrizeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.jackpotLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.luckyLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.giftLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.consolationLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.participationLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.delight2dLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize - 10);
        holder.firstPrizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize);
        holder.secondPrizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize);
        holder.thirdPrizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.prizeTextSize);
        holder.jackpotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);
        holder.luckyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);
        holder.giftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);
        holder.consolationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);
        holder.participationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);
        holder.delight2dView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SweepResult.smallPrizeTextSize);

        // Placeholder row: getCount returned 1 for the empty list, so position 0 reuses the
        // first-prize view to show the no-win message and hides every other view. The early return
        // skips the date heading and the row striping below.
        if (filteredResults.size() == 0) {
            holder.dateView.setVisibility(View.GONE);
            holder.firstPrizeLabelView.setVisibility(View.GONE);
            holder.firstPrizeView.setVisibility(View.VISIBLE);
            holder.firstPrizeView.setText("Not win any SWEEP.\nBetter luck next time!!!");
            holder.firstPrizeView.setTextColor(Color.BLACK);
            holder.secondPrizeLabelView.setVisibility(View.GONE);
            holder.secondPrizeView.setVisibility(View.GONE);
            holder.thirdPrizeLabelView.setVisibility(View.GONE);
            holder.thirdPrizeView.setVisibility(View.GONE);
            holder.jackpotLabelView.setVisibility(View.GONE);
            holder.jackpotView.setVisibility(View.GONE);
            holder.luckyLabelView.setVisibility(View.GONE);
            holder.luckyView.setVisibility(View.GONE);
            holder.giftLabelView.setVisibility(View.GONE);
            holder.giftView.setVisibility(View.GONE);
            holder.consolationLabelView.setVisibility(View.GONE);
            holder.consolationView.setVisibility(View.GONE);
            holder.participationLabelView.setVisibility(View.GONE);
            holder.participationView.setVisibility(View.GONE);
            holder.delight2dLabelView.setVisibility(View.GONE);
            holder.delight2dView.setVisibility(View.GONE);
            return view;
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            // position is in range here because getCount returned filteredResults.size() when the
            // list is not empty.
            final SweepResult sweepResult = filteredResults.get(position);
            // True for the row whose drawDate string equals SweepHelper.selectedDate; it chooses
            // the first of the two label background colours and the centred, labelled date heading
            // at the end.
            final boolean defaultSelectedDate = sweepResult.drawDate.equals(SweepHelper.selectedDate);
            // No selected number: full mode, with every section shown along with its label and all
            // its numbers. formatNumbers still runs here but highlights nothing, because the set
            // is empty.
            if (selectedNumbers.size() == 0) {
                holder.firstPrizeLabelView.setVisibility(View.VISIBLE);
                holder.secondPrizeLabelView.setVisibility(View.VISIBLE);
                holder.thirdPrizeLabelView.setVisibility(View.VISIBLE);
                holder.jackpotLabelView.setVisibility(View.VISIBLE);
                holder.luckyLabelView.setVisibility(View.VISIBLE);
                holder.giftLabelView.setVisibility(View.VISIBLE);
                holder.consolationLabelView.setVisibility(View.VISIBLE);
                holder.participationLabelView.setVisibility(View.VISIBLE);
                holder.delight2dLabelView.setVisibility(View.VISIBLE);
                holder.firstPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.secondPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.thirdPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.jackpotLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.luckyLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.giftLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.consolationLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.participationLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.delight2dLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                holder.firstPrizeLabelView.setText(sweepResult.firstPrizeLabel);
                holder.secondPrizeLabelView.setText(sweepResult.secondPrizeLabel);
                holder.thirdPrizeLabelView.setText(sweepResult.thirdPrizeLabel);
                holder.jackpotLabelView.setText(sweepResult.jackpotLabel);
                holder.luckyLabelView.setText(sweepResult.luckyLabel);
                holder.giftLabelView.setText(sweepResult.giftLabel);
                holder.consolationLabelView.setText(sweepResult.consolationLabel);
                holder.participationLabelView.setText(sweepResult.participationLabel);
                holder.delight2dLabelView.setText(sweepResult.delight2dLabel);
                holder.firstPrizeView.setVisibility(View.VISIBLE);
                holder.secondPrizeView.setVisibility(View.VISIBLE);
                holder.thirdPrizeView.setVisibility(View.VISIBLE);
                holder.jackpotView.setVisibility(View.VISIBLE);
                holder.luckyView.setVisibility(View.VISIBLE);
                holder.giftView.setVisibility(View.VISIBLE);
                holder.consolationView.setVisibility(View.VISIBLE);
                holder.participationView.setVisibility(View.VISIBLE);
                holder.delight2dView.setVisibility(View.VISIBLE);
                // Per-section text colours are set only when highlighting is on; otherwise no
                // colour is set in this branch.
                if (SweepResult.highlightEnabled) {
                    holder.firstPrizeView.setTextColor(-4056997);
                    holder.secondPrizeView.setTextColor(-13070788);
                    holder.thirdPrizeView.setTextColor(-15108398);
                    holder.jackpotView.setTextColor(-11457112);
                    holder.luckyView.setTextColor(-8825528);
                    holder.giftView.setTextColor(-11457112);
                    holder.consolationView.setTextColor(-8825528);
                    holder.participationView.setTextColor(-11457112);
                    holder.delight2dView.setTextColor(-8825528);
                }
                // Main prizes are single numbers wrapped in bold; the list sections go through
                // formatNumbers with three entries per line.
                holder.firstPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b>").append(sweepResult.firstPrizeNumber).append("</b>").toString()));
                holder.secondPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b>").append(sweepResult.secondPrizeNumber).append("</b>").toString()));
                holder.thirdPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b>").append(sweepResult.thirdPrizeNumber).append("</b>").toString()));
                holder.jackpotView.setText(Html.fromHtml(formatNumbers(sweepResult.jackpotPrizes, 3)));
                holder.luckyView.setText(Html.fromHtml(formatNumbers(sweepResult.luckyPrizes, 3)));
                holder.giftView.setText(Html.fromHtml(formatNumbers(sweepResult.giftPrizes, 3)));
                holder.consolationView.setText(Html.fromHtml(formatNumbers(sweepResult.consolationPrizes, 3)));
                holder.participationView.setText(Html.fromHtml(formatNumbers(sweepResult.participationPrizes, 3)));
                holder.delight2dView.setText(Html.fromHtml(formatNumbers(sweepResult.delight2dPrizes, 3)));
            } else {
                if (selectedNumbers.contains(sweepResult.firstPrizeNumber)) {
                    holder.firstPrizeLabelView.setVisibility(View.VISIBLE);
                    holder.firstPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.firstPrizeView.setVisibility(View.VISIBLE);
                    holder.firstPrizeLabelView.setText(sweepResult.firstPrizeLabel);
                    // This section is visible only on a match, so its number is always drawn in
                    // the highlight style.
                    holder.firstPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b><u><font color=#cc0029>").append(sweepResult.firstPrizeNumber).append("</font></u></b>").toString()));
                } else {
                    holder.firstPrizeLabelView.setVisibility(View.GONE);
                    holder.firstPrizeView.setVisibility(View.GONE);
                }
                if (selectedNumbers.contains(sweepResult.secondPrizeNumber)) {
                    holder.secondPrizeLabelView.setVisibility(View.VISIBLE);
                    holder.secondPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.secondPrizeView.setVisibility(View.VISIBLE);
                    holder.secondPrizeLabelView.setText(sweepResult.secondPrizeLabel);
                    holder.secondPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b><u><font color=#cc0029>").append(sweepResult.secondPrizeNumber).append("</font></u></b>").toString()));
                } else {
                    holder.secondPrizeLabelView.setVisibility(View.GONE);
                    holder.secondPrizeView.setVisibility(View.GONE);
                }
                if (selectedNumbers.contains(sweepResult.thirdPrizeNumber)) {
                    holder.thirdPrizeLabelView.setVisibility(View.VISIBLE);
                    holder.thirdPrizeLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.thirdPrizeView.setVisibility(View.VISIBLE);
                    holder.thirdPrizeLabelView.setText(sweepResult.thirdPrizeLabel);
                    holder.thirdPrizeView.setText(Html.fromHtml(HtmlUtil.startBuilder("<b><u><font color=#cc0029>").append(sweepResult.thirdPrizeNumber).append("</font></u></b>").toString()));
                } else {
                    holder.thirdPrizeLabelView.setVisibility(View.GONE);
                    holder.thirdPrizeView.setVisibility(View.GONE);
                }
                // A matching list section is shown whole, and formatNumbers highlights only its
                // matching entries; for example, one selected number among six entries shows all
                // six on two lines with that one in red.
                if (containsSelectedNumber(sweepResult.jackpotPrizes)) {
                    holder.jackpotLabelView.setVisibility(View.VISIBLE);
                    holder.jackpotLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.jackpotView.setVisibility(View.VISIBLE);
                    holder.jackpotLabelView.setText(sweepResult.jackpotLabel);
                    holder.jackpotView.setText(Html.fromHtml(formatNumbers(sweepResult.jackpotPrizes, 3)));
                } else {
                    holder.jackpotLabelView.setVisibility(View.GONE);
                    holder.jackpotView.setVisibility(View.GONE);
                }
                if (containsSelectedNumber(sweepResult.luckyPrizes)) {
                    holder.luckyLabelView.setVisibility(View.VISIBLE);
                    holder.luckyLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.luckyView.setVisibility(View.VISIBLE);
                    holder.luckyLabelView.setText(sweepResult.luckyLabel);
                    holder.luckyView.setText(Html.fromHtml(formatNumbers(sweepResult.luckyPrizes, 3)));
                } else {
                    holder.luckyLabelView.setVisibility(View.GONE);
                    holder.luckyView.setVisibility(View.GONE);
                }
                if (containsSelectedNumber(sweepResult.giftPrizes)) {
                    holder.giftLabelView.setVisibility(View.VISIBLE);
                    holder.giftLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.giftView.setVisibility(View.VISIBLE);
                    holder.giftLabelView.setText(sweepResult.giftLabel);
                    holder.giftView.setText(Html.fromHtml(formatNumbers(sweepResult.giftPrizes, 3)));
                } else {
                    holder.giftLabelView.setVisibility(View.GONE);
                    holder.giftView.setVisibility(View.GONE);
                }
                if (containsSelectedNumber(sweepResult.consolationPrizes)) {
                    holder.consolationLabelView.setVisibility(View.VISIBLE);
                    holder.consolationLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.consolationView.setVisibility(View.VISIBLE);
                    holder.consolationLabelView.setText(sweepResult.consolationLabel);
                    holder.consolationView.setText(Html.fromHtml(formatNumbers(sweepResult.consolationPrizes, 3)));
                } else {
                    holder.consolationLabelView.setVisibility(View.GONE);
                    holder.consolationView.setVisibility(View.GONE);
                }
                if (containsSelectedNumber(sweepResult.participationPrizes)) {
                    holder.participationLabelView.setVisibility(View.VISIBLE);
                    holder.participationLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.participationView.setVisibility(View.VISIBLE);
                    holder.participationLabelView.setText(sweepResult.participationLabel);
                    holder.participationView.setText(Html.fromHtml(formatNumbers(sweepResult.participationPrizes, 3)));
                } else {
                    holder.participationLabelView.setVisibility(View.GONE);
                    holder.participationView.setVisibility(View.GONE);
                }
                if (containsSelectedNumber(sweepResult.delight2dPrizes)) {
                    holder.delight2dLabelView.setVisibility(View.VISIBLE);
                    holder.delight2dLabelView.setBackgroundColor(defaultSelectedDate ? -13730510 : -8159620);
                    holder.delight2dView.setVisibility(View.VISIBLE);
                    holder.delight2dLabelView.setText(sweepResult.delight2dLabel);
                    holder.delight2dView.setText(Html.fromHtml(formatNumbers(sweepResult.delight2dPrizes, 3)));
                } else {
                    holder.delight2dLabelView.setVisibility(View.GONE);
                    holder.delight2dView.setVisibility(View.GONE);
                }
            }

            // Builds a centred bold heading: the draw date followed by Today, Yesterday or Latest
            // in parentheses.
            if (defaultSelectedDate) {
                StringBuilder builder = HtmlUtil.startBuilder("<b>").append(sweepResult.drawDate).append(" (");
                Calendar now = Calendar.getInstance();
                // "EEE" is the short day-of-week name, appended after the numeric
                // date.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEE");
                String dateLabel;
                // Today and yesterday are formatted with the default locale and compared as whole
                // strings, so a label other than Latest appears only when drawDate uses exactly
                // this pattern and day-name spelling.
                if (sweepResult.drawDate.equals(sdf.format(now.getTime()))) {
                    dateLabel = "Today";
                } else {
                    // Calendar.add rolls over month and year boundaries, so the day before the
                    // first of a month is computed correctly.
                    now.add(Calendar.DATE, -1);
                    if (sweepResult.drawDate.equals(sdf.format(now.getTime()))) {
                        dateLabel = "Yesterday";
                    } else {
                        dateLabel = "Latest";
                    }
                }
                holder.dateView.setText(Html.fromHtml(builder.append(dateLabel).append(")</b>").toString()));
                holder.dateView.setGravity(Gravity.CENTER);
            } else {
                // Other rows show the raw date string, left aligned, with no bold and no label.
                holder.dateView.setText(sweepResult.drawDate);
                holder.dateView.setGravity(Gravity.LEFT);
            }
        }

        // Rows are striped by position parity: even positions get white, odd positions a second
        // fixed colour.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.WHITE);
        } else {
            view.setBackgroundColor(-723210);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on every call. All state it hands on lives on the adapter.
        return new SweepFilter(this);
    }
}
