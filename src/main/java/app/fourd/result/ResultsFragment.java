/*
 * Builds the results screen. It loads stored draw results into ResultUtils once per process and
 * lists them through ResultAdapter. It also wires a search box, a custom numeric keypad, zoom and
 * match-mode controls, a scanner launcher, and swipe, button and first-load refreshes that run
 * ResultsFetchTask. The data lives in ResultUtils, so this fragment and the fetch task edit the
 * same map and list. The task calls back into resultsAdapter, refreshing and swipeRefreshLayout
 * here. Search text is entered only through the keypad, which dispatches key events into
 * inputSearch, where a TextWatcher normalises the text with ResultUtils.dedupeNumbers and filters
 * the adapter.
 */
package app.fourd.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.util.AdManager;
import app.ads.util.StringHelper;

import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import edu.privenor.cs.orange.ocr.CaptureActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ResultsFragment extends Fragment
{
    /**
     * Runs on every view creation, but the shared results, text sizes and match mode live in
     * statics, so they survive recreation. Only firstLoad and the widgets belong to this instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static points at the most recently created instance.
        current = this;

        View view = inflater.inflate(R.layout.fragment_4d, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Both refresh paths check and set refreshing, so at most one task started from
                // this fragment runs at a time. The task's onPostExecute clears the flag.
                if (refreshing) return;
                refreshing = true;
                (new ResultsFetchTask(ResultsFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        ListView listResults = (ListView) view.findViewById(R.id.list_view);

        listResults.setDividerHeight(0);

        listResults.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listResults.setDrawSelectorOnTop(true);

        // read the results from external storage
        if (MainActivity.storageDir != null) {
            String p = MainActivity.storageDir.getAbsolutePath();
            Context context = getActivity().getBaseContext();

            // Loading happens only while ResultUtils.results is null, which means once per
            // process. It also sits inside the storageDir check, so nothing is read here when
            // there is no storage directory.
            if (ResultUtils.results == null) {
                ResultUtils.results = new ArrayList<FourDResult>();

                BufferedReader reader = null;

                // external storage first
                try {
                    // The saved file written by ResultsFetchTask is preferred. Any failure to open
                    // it leaves reader null and falls back to the bundled asset.
                    reader = new BufferedReader(new FileReader(p + "/sg4d_47.dat"));
                } catch (Exception ee) {}

                // asset later
                if (reader == null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getAssets().open("sg4d_47.dat");
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        String line;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy EEE");
                        while ((line = reader.readLine()) != null) {
                            // Each line is a Base64 record in the comma layout ResultsFetchTask
                            // writes. Lines with fewer than 24 fields are skipped. A bad date
                            // throws and stops reading, but rows read before it are kept.
                            String[] data = StringHelper.decodeBase64(line).split(",");

                            if (data.length < 24) continue;
                            String key = data[0];
                            String date = sdf2.format(sdf.parse(key));
                            String first = data[1];
                            String second = data[2];
                            String third = data[3];
                            Vector<String> starters = new Vector<>();
                            int t = 4;
                            for (int k = 0; k < 10; k++) {
                                if (data[t].length() > 0) starters.add(data[t]);
                                t++;
                            }
                            Vector<String> consolations = new Vector<>();
                            for (int k = 0; k < 10; k++) {
                                if (data[t].length() > 0) consolations.add(data[t]);
                                t++;
                            }
                            FourDResult result = new FourDResult(first, second, third, starters, consolations, date);
                            // Keyed by yyyyMMdd, the same keys a later fetch merges into or
                            // deletes.
                            ResultUtils.resultsByDate.put(key, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs even when no reader could be opened, leaving an empty list.
                ResultUtils.results.addAll(ResultUtils.resultsByDate.values());

                // remember the draw date of the first result
                if (ResultUtils.results.size() > 0) ResultUtils.selectedDate = ResultUtils.results.get(0).drawDate;
            }
        }

        List<FourDResult> results = ResultUtils.getResults();

        resultsAdapter = new ResultAdapter(getActivity(), results);
        listResults.setAdapter(resultsAdapter);

        listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // While the keypad is open, a tap on a row only closes the keypad.
                if (layout4DKeyboard.getVisibility() == View.VISIBLE) {
                    layout4DKeyboard.setVisibility(View.GONE);
                    return;
                }

                FourDResult result = resultsAdapter.getItem(position);
                if (result != null) {
                    Intent i = new Intent(getActivity(), CaptureActivity.class);

                    // The latest flag is sent only when this row's date equals
                    // ResultUtils.selectedDate.
                    if (result.drawDate.equals(ResultUtils.selectedDate)) {
                        i.putExtra("IS_LATEST_DATE", "YES");
                    }

                    i.putExtra("DATE", result.drawDate);
                    i.putExtra("FIRST_PRIZE", result.firstPrize);
                    i.putExtra("SECOND_PRIZE", result.secondPrize);
                    i.putExtra("THIRD_PRIZE", result.thirdPrize);
                    i.putExtra("STARTER_PRIZES", StringHelper.joinWithComma(result.starterPrizes));
                    i.putExtra("CONSOLATION_PRIZES", StringHelper.joinWithComma(result.consolationPrizes));

                    // Request code 2 is what onActivityResult checks for.
                    startActivityForResult(i, 2);
                }
            }
        });

        // on screen keyboard layout
        layout4DKeyboard = (LinearLayout) view.findViewById(R.id.layout_4DKeyboard);


        inputSearch = (EditText) view.findViewById(R.id.inputSearch);

        searchWatcher = new TextWatcher() {
            // Fires on every change, including setText from onActivityResult, so the list is
            // always filtered with the normalised form of the text.
            public void afterTextChanged(Editable s) {
                String original = s.toString();
                String dedupe = ResultUtils.dedupeNumbers(original);

                // filter the list
                resultsAdapter.getFilter().filter(dedupe);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Rewrites the text only at group boundaries: a typed space, or a fourth digit just
            // added at the end. For example, with "1234 567" plus "8" the text is 9 long and
            // lastIndexOf(' ') is 4, which equals 9 - 1 - 4. The watcher is removed around setText
            // so the rewrite does not re-enter this method, and the cursor is then moved to the
            // end.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String larry = s.toString();
                String curly;

                // user enter whitespace
                if (" ".equals(larry.substring(start, start + count))) {
                    curly = ResultUtils.dedupeNumbers(larry);
                    if (curly.equals(larry)) return;
                }
                else {
                    // Only a single character added at the very end qualifies.
                    if (count != 1 || start != s.length() - 1) return;
                    // Passes when the whole text is 4 characters long, or when exactly four
                    // characters follow the last space.
                    if (!(larry.length() == 4 || larry.lastIndexOf(' ') == larry.length() - 1 - 4)) return;

                    curly = ResultUtils.dedupeNumbers(larry);
                    if (curly.equals(larry)) return;
                }

                // remove the text change watchers
                inputSearch.removeTextChangedListener(searchWatcher);

                // update the EditText widget
                inputSearch.setText(curly);

                // reenable the watchers
                inputSearch.addTextChangedListener(searchWatcher);

                // move cursor to the end
                inputSearch.setSelection(curly.length());
            }
        };

        inputSearch.addTextChangedListener(searchWatcher);

        // Never triggered by the keypad, since the custom keys never send Enter.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The event action is not checked, so both the down and up events of Enter run
                // this and are consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String larry = inputSearch.getText().toString();

                    String curly = ResultUtils.dedupeNumbers(larry);
                    // Uses the same remove, set, re-add sequence as the watcher so the rewrite is
                    // not processed twice.
                    if (!curly.equals(larry)) {
                        // remove the text change watchers
                        inputSearch.removeTextChangedListener(searchWatcher);

                        // update the EditText widget
                        inputSearch.setText(curly);

                        // reenable the watchers
                        inputSearch.addTextChangedListener(searchWatcher);

                        // move cursor to the end
                        inputSearch.setSelection(curly.length());

                        larry = curly;
                    }

                    // filter the list
                    resultsAdapter.getFilter().filter(larry);

                    return true;
                }

                return false;
            }
        });

        // handles the Multiple Match check box
        CheckBox chkMultipleMatch = (CheckBox) view.findViewById(R.id.chk_multiple_match);
        // fuzzyMatch is static, so the box shows the mode chosen by any earlier instance.
        chkMultipleMatch.setChecked(FourDResult.fuzzyMatch);
        chkMultipleMatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FourDResult.fuzzyMatch = ((CheckBox) v).isChecked();

                // filter the list
                String s = inputSearch.getText().toString().trim();
                // The list is re-filtered only when the trimmed query is not empty.
                if (s.length() > 0) resultsAdapter.getFilter().filter(s);
            }
        });


        // handles the 4D number scanner
        ImageButton btn4DScanner = (ImageButton) view.findViewById(R.id.btn_scan);
        btn4DScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout4DKeyboard.setVisibility(View.GONE);

                // pass the first result to the scanner
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                // Always uses the first element of getResults and always marks it as latest. With
                // an empty list the scanner starts with no extras.
                if (ResultUtils.getResults().size() > 0) {
                    FourDResult result = ResultUtils.getResults().get(0);
                    if (result != null) {
                        i.putExtra("IS_LATEST_DATE", "YES");

                        i.putExtra("DATE", result.drawDate);
                        i.putExtra("FIRST_PRIZE", result.firstPrize);
                        i.putExtra("SECOND_PRIZE", result.secondPrize);
                        i.putExtra("THIRD_PRIZE", result.thirdPrize);
                        i.putExtra("STARTER_PRIZES", StringHelper.joinWithComma(result.starterPrizes));
                        i.putExtra("CONSOLATION_PRIZES", StringHelper.joinWithComma(result.consolationPrizes));
                    }
                }

                startActivityForResult(i, 2);
            }
        });

        // handles the font resize buttons
        ImageButton btnZoomIn = (ImageButton) view.findViewById(R.id.btn_zoom_in);
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // starterTextSize is kept within 15 to 70. The other two sizes move in step with
                // it, so their offsets from it never change.
                if (FourDResult.starterTextSize < 70) {
                    FourDResult.starterTextSize++;
                    FourDResult.resultTextSize++;
                    FourDResult.dateTextSize++;

                    // filter the list
                    String s = inputSearch.getText().toString().trim();
                    // Re-runs the filter with the current query, even when that query is empty.
                    resultsAdapter.getFilter().filter(s);
                }
            }
        });

        ImageButton btnZoomOut = (ImageButton) view.findViewById(R.id.btn_zoom_out);
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FourDResult.starterTextSize > 15) {
                    FourDResult.starterTextSize--;
                    FourDResult.resultTextSize--;
                    FourDResult.dateTextSize--;

                    // filter the list
                    String s = inputSearch.getText().toString().trim();
                    resultsAdapter.getFilter().filter(s);
                }
            }
        });


        // handles the refresh click
        ImageButton btnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (refreshing) return;
                refreshing = true;
                // Swipe is disabled during a button refresh, and onPostExecute enables it again.
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(true);
                (new ResultsFetchTask(ResultsFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });


        // increase text size on bigger screen
        if (StringHelper.maxWidth >= 600) {
            // Screens whose StringHelper.maxWidth is 600 or more get larger fixed text.
            inputSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            chkMultipleMatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }

        inputSearch.setInputType(InputType.TYPE_NULL); // this prevents the internal keyboard from popping up
        // With the system keyboard off, tapping the box toggles the custom keypad instead.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (layout4DKeyboard.getVisibility() == View.VISIBLE) {
                    layout4DKeyboard.setVisibility(View.GONE);
                } else {
                    layout4DKeyboard.setVisibility(View.VISIBLE);
                }
            }
        });

        // dynamically create the On Screen 4D Keyboard
        // 1 2 3
        // 4 5 6
        // 7 8 9
        // < 0 >
        int counter = 0;
        // A 4 by 3 grid. counter runs from 1 to 12: 1 to 9 are digits, 10 is backspace, 11 is zero
        // and 12 is space.
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setBackgroundColor(Color.BLACK);
            layout4DKeyboard.addView(rowLayout);

            for (int col = 0; col < 3; col++) {
                final TextView button = new TextView(getActivity());

                // Zero width with weight 1 makes the three keys in a row share its width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1
                );
                // These 1-pixel margins let the row's black background show as grid lines between
                // the grey keys.
                params.topMargin = 1;
                params.bottomMargin = 1;
                params.leftMargin = 1;
                params.rightMargin = 1;

                button.setLayoutParams(params);

                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(Color.DKGRAY);
                button.setPadding(0, 15, 0, 15);
                button.setGravity(Gravity.CENTER);
                button.setTypeface(null, Typeface.BOLD);

                if (StringHelper.maxWidth >= 600) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                } else {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                }

                rowLayout.addView(button);

                // Only changes the highlight colour. Returning false leaves the event unconsumed,
                // so the click listener still fires.
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            button.setBackgroundColor(Color.parseColor("#2196f3"));

                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            button.setBackgroundColor(Color.DKGRAY);
                        }

                        return false;
                    }
                });

                // counter is incremented before the checks, so the first key gets 1.
                counter++;
                if (counter == 10) {
                    button.setText("<-");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the down event is sent, and the EditText handles it as that key
                            // press, which passes through the search watcher.
                            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            inputSearch.dispatchKeyEvent(ke);
                        }
                    });

                } else if (counter == 11) {
                    button.setText("0");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
                            inputSearch.dispatchKeyEvent(ke);
                        }
                    });

                } else if (counter == 12) {
                    button.setText("->");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A space goes through the watcher's whitespace branch, so it can
                            // trigger normalisation of the text.
                            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
                            inputSearch.dispatchKeyEvent(ke);
                        }
                    });

                } else {
                    button.setText(String.valueOf(counter));

                    // A final copy is needed because counter keeps changing after this listener is
                    // created.
                    final int number = counter;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // digit key codes start at KEYCODE_0 (7), e.g. KEYCODE_1 is 1 + 7
                            KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, number + 7);
                            inputSearch.dispatchKeyEvent(ke);
                        }
                    });
                }
            }
        }



        // auto refresh on the first load
        if (firstLoad) {
            // firstLoad is per instance, so each new fragment instance refreshes once. The task
            // gets forceFetch true, so it skips the network when today's draw is already in the
            // map.
            firstLoad = false;
            if (refreshing) return view;
            refreshing = true;
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(true);

            // fetch new results on first load
            (new ResultsFetchTask(ResultsFragment.this, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner launches use request code 2.
        if (requestCode == 2) {
            try {
                // data is null when the scanner returns without an intent. The resulting exception
                // is caught here.
                if (data.getStringExtra("SHOW_AD") != null) {
                    // show ad
                    AdManager.showAd(getActivity(), "YOUR_SCAN_AD_UNIT_ID");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (resultCode == Activity.RESULT_OK) {
                String s = data.getStringExtra("result");

                if (s != null) {
                    // display the search result on the Search input
                    inputSearch.setText(s);
                    inputSearch.setSelection(s.length());
                }
            }
        }
    }

    // reference to this fragment
    public static ResultsFragment current;

    /**
     * ResultsFetchTask calls notifyDataSetChanged on this after a merge.
     */
    public ResultAdapter resultsAdapter;

    public boolean firstLoad = true;
    /**
     * Set by each refresh trigger and cleared only by ResultsFetchTask.onPostExecute.
     */
    public boolean refreshing = false;
    public SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Kept in a field so it can be removed and re-added around programmatic text changes.
     */
    public TextWatcher searchWatcher = null;
    public EditText inputSearch;
    public LinearLayout layout4DKeyboard;

}
