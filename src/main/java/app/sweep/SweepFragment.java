/*
 * Shows a list of draw results with a search box that is typed into through a numeric keypad built
 * in code. On creating its view, it parses a results file into SweepHelper's shared static map and
 * list, binds them to a SweepResultAdapter, and wires the refresh, zoom and keypad controls. Each
 * path that changes the search text or the text sizes ends by calling the adapter's filter, which
 * is how the list is redrawn. A loading flag gates every SweepFetchTask start in this class. On
 * the first view creation a fetch starts on its own when the newest stored date is not in the
 * current month.
 */
package app.sweep;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.util.StringHelper;

import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class SweepFragment extends Fragment {
    
	public SweepResultAdapter adapter;

	public EditText searchInput;

	public TextWatcher textWatcher = null;

	public SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Stays true until the first onCreateView runs the month check, so later view recreations on
	 * the same fragment skip the automatic fetch.
	 */
	public boolean firstLoad = true;

	/**
	 * Each of the three fetch triggers in onCreateView sets this to true before starting a
	 * SweepFetchTask, and does nothing while it is already true.
	 */
	public boolean loading = false;

	/**
	 * Points to the fragment whose view was created most recently; being static, it is shared by
	 * every instance.
	 */
	public static SweepFragment instance = null;

    public LinearLayout keyboardLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	instance = this;
        final View rootView = inflater.inflate(R.layout.fragment_sweep, container, false);
        swipeRefresh = ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Unlike the button and first-load paths, this one neither disables the swipe
				// layout nor sets its refreshing state.
				if(!loading) {
					loading = true;
					new SweepFetchTask(SweepFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		});
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		ListView listView = rootView.findViewById(R.id.list_view);
		listView.setDividerHeight(0);

		// Parsing runs only when a storage directory exists and the shared list is still null, so
		// the file is read at most once while SweepHelper.allResults stays set; otherwise the list
		// from an earlier view is reused.
		if(MainActivity.storageDir != null) {
			String path = MainActivity.storageDir.getAbsolutePath();
			Context c = getActivity().getBaseContext();

			if(SweepHelper.allResults == null) {

				SweepHelper.allResults = new ArrayList<SweepResult>();

				BufferedReader reader = null;

				//Try loading locally first
				try {
					// FileReader throws if the local file is missing, which falls through to the
					// bundled asset of the same name; if both fail, reader stays null and the list
					// stays empty.
					reader = new BufferedReader(new FileReader(path + "/sweep_46.dat"));
				} catch(Exception e) {
					//Fall back to the bundled asset
					try {
						reader = new BufferedReader(new InputStreamReader(c.getAssets().open("sweep_46.dat")));
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}

				//Loading data
				if(reader != null) {
					//Parsing data
					try {
						String s;
						String[] data;

						// "EEE" appends the short weekday name to the displayed date.
						SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd");
						SimpleDateFormat sdfOut = new SimpleDateFormat("dd/MM/yyyy EEE");

						// Each line is Base64 text that decodes to tab-separated fields: the date
						// as yyyyMMdd, then nine prize groups. Lines with fewer than ten fields
						// are ignored.
						while((s = reader.readLine()) != null) {
							data = StringHelper.decodeBase64(s).split("\t");

							if(data.length >= 10) {
								String date = data[0];
								// A date that fails to parse throws, and because the catch sits
								// outside the loop, all remaining lines go unparsed; results
								// already stored are kept.
								date = sdfOut.format(sdfIn.parse(date));

								SweepResult result = new SweepResult(date);

								Vector<String> list;

								//Add 1st prize
								list = StringHelper.splitBy(data[1], "|");
								// The first three groups must hold at least a label and a number,
								// as in "label|number". Each continue drops the whole draw, so a
								// result is stored only when all nine groups pass their checks.
								if(list.size() >= 2) {
									result.firstPrizeLabel = list.get(0);
									result.firstPrizeNumber = list.get(1);
								} else {
									continue;
								}

								//Add 2nd prize
								list = StringHelper.splitBy(data[2], "|");
								if(list.size() >= 2) {
									result.secondPrizeLabel = list.get(0);
									result.secondPrizeNumber = list.get(1);
								} else {
									continue;
								}

								//Add 3rd prize
								list = StringHelper.splitBy(data[3], "|");
								if(list.size() >= 2) {
									result.thirdPrizeLabel = list.get(0);
									result.thirdPrizeNumber = list.get(1);
								} else {
									continue;
								}

								//Add Jackpot
								list = StringHelper.splitBy(data[4], "|");
								// In the list groups the first entry is the label and is removed,
								// leaving only prizes; size > 10 means at least ten prizes remain,
								// e.g. eleven entries give one label and ten prizes. The later
								// groups use thresholds of 10, 30, 30, 50 and 9.
								if(list.size() > 10) {
									result.jackpotLabel = list.remove(0);
									result.jackpotPrizes = list;
								} else {
									continue;
								}

								//Add Lucky Draw
								list = StringHelper.splitBy(data[5], "|");
								if(list.size() > 10) {
									result.luckyLabel = list.remove(0);
									result.luckyPrizes = list;
								} else {
									continue;
								}

								//Add Special
								list = StringHelper.splitBy(data[6], "|");
								if(list.size() > 30) {
									result.giftLabel = list.remove(0);
									result.giftPrizes = list;
								} else {
									continue;
								}

								//Add Consolation
								list = StringHelper.splitBy(data[7], "|");
								if(list.size() > 30) {
									result.consolationLabel = list.remove(0);
									result.consolationPrizes = list;
								} else {
									continue;
								}

								//Add Participation
								list = StringHelper.splitBy(data[8], "|");
								if(list.size() > 50) {
									result.participationLabel = list.remove(0);
									result.participationPrizes = list;
								} else {
									continue;
								}

								//Add Delight 2D
								list = StringHelper.splitBy(data[9], "|");
								if(list.size() > 9) {
									result.delight2dLabel = list.remove(0);
									result.delight2dPrizes = list;
								} else {
									continue;
								}

								// Keyed by the raw yyyyMMdd string, so a later line with the same
								// date replaces the earlier one.
								SweepHelper.resultsByDate.put(data[0], result);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if(reader != null)
								reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				//Populate the result list
				SweepHelper.allResults.addAll(SweepHelper.resultsByDate.values());

				//Set selected date to the first result's date
				if(SweepHelper.allResults.size() > 0) {
					// Taken from whichever result the map's iteration put first; left unchanged
					// when nothing was parsed.
					SweepHelper.selectedDate = SweepHelper.allResults.get(0).drawDate;
				}
			}
		}

		// Gives the adapter a non-null empty list when no storage directory was available.
		if(SweepHelper.allResults == null)
			SweepHelper.allResults = new ArrayList<SweepResult>();

		adapter = new SweepResultAdapter(getActivity(), SweepHelper.allResults);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.getItem(position);
			}
		});

		keyboardLayout = rootView.findViewById(R.id.layout_SweepKeyboard);
		searchInput = rootView.findViewById(R.id.inputSearch);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					SweepFragment.this.getActivity();
					String mode = MainActivity.tag;
					if(keyboardLayout.getVisibility() == View.VISIBLE) keyboardLayout.setVisibility(View.GONE);
				}
			}
		});

		textWatcher = new MadDumbestTextWatcher();
		searchInput.addTextChangedListener(textWatcher);

		searchInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Both the down and up events of Enter reach this branch; returning true consumes
				// them so the field does not handle Enter itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String inputStr = searchInput.getText().toString();
					String normalizedStr = SweepHelper.normalizeNumbers(inputStr);
					if(!normalizedStr.equals(inputStr)) {
						// The watcher is detached around setText so the rewrite does not re-enter
						// its callbacks, and the cursor is then placed at the end of the new text.
						searchInput.removeTextChangedListener(textWatcher);
						searchInput.setText(normalizedStr);
						searchInput.addTextChangedListener(textWatcher);
						searchInput.setSelection(normalizedStr.length());
					}

					//Filter output
					adapter.getFilter().filter(normalizedStr);
					return true;
				}
				return false;
			}
		});

        ImageButton btnZoomIn = rootView.findViewById(R.id.btn_zoom_in);
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three sizes move together by one unit. The bound is checked before the
                // change, so e.g. 69 becomes 70 and further clicks are ignored. Re-filtering with
                // the current text redraws the rows at the new sizes.
                if(SweepResult.smallPrizeTextSize < 70) {
                    SweepResult.smallPrizeTextSize += 1.0f;
                    SweepResult.prizeTextSize += 1.0f;
                    SweepResult.titleTextSize += 1.0f;
                    //Refresh
                    String filterStr = searchInput.getText().toString().trim();
                    adapter.getFilter().filter(filterStr);
                }
            }
        });

        ImageButton btnZoomOut = rootView.findViewById(R.id.btn_zoom_out);
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors zoom in, with smallPrizeTextSize stopping once it reaches 15.
                if(SweepResult.smallPrizeTextSize > 15) {
                    SweepResult.smallPrizeTextSize -= 1.0f;
                    SweepResult.prizeTextSize -= 1.0f;
                    SweepResult.titleTextSize -= 1.0f;
                    //Refresh
                    String filterStr = searchInput.getText().toString().trim();
                    adapter.getFilter().filter(filterStr);
                }
            }
        });

		ImageButton btnRefresh = rootView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!loading) {
					loading = true;
					// This path disables the swipe gesture and shows the spinner for the duration
					// of the fetch.
					swipeRefresh.setEnabled(false);
					swipeRefresh.setRefreshing(true);
					new SweepFetchTask(SweepFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		//Larger search text on wide screens
		if(StringHelper.maxWidth >= 600) {
			searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}

		// TYPE_NULL keeps the system soft keyboard from opening; input comes from the keypad built
		// below.
		searchInput.setInputType(InputType.TYPE_NULL);

		//Toggle the numeric keyboard on click
		searchInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SweepFragment.this.getActivity();
				String mode = MainActivity.tag;

				if(keyboardLayout.getVisibility() == View.VISIBLE) {
					keyboardLayout.setVisibility(View.GONE);
				} else {
					keyboardLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		//Build numeric keyboard
		int ch = 0;
		for(int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setBackgroundColor(Color.BLACK);
			keyboardLayout.addView(row);
			for(int c = 0; c < 3; c++) {
                final TextView text_view = new TextView(getActivity());
				// Zero width with weight 1 splits each row into three equal columns.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,  ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params1.topMargin = 1;
				params1.bottomMargin = 1;
				params1.leftMargin = 1;
				params1.rightMargin = 1;
				text_view.setLayoutParams(params1);
				text_view.setTextColor(Color.WHITE);
				text_view.setBackgroundColor(Color.DKGRAY);
				text_view.setPadding(0, 15, 0, 15);
				text_view.setGravity(Gravity.CENTER);
				//Custom values for different resolutions
				text_view.setTypeface(null, Typeface.BOLD);
				text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, StringHelper.maxWidth >= 600 ? 35 : 31);
				row.addView(text_view);

				text_view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							text_view.setBackgroundColor(Color.parseColor("#4caf50"));
						} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							text_view.setBackgroundColor(Color.DKGRAY);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires after the highlight.
						return false;
					}
				});

				ch++;
                final int digit = ch;
				if(ch == 10) {
					text_view.setText("<-");
					text_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only ACTION_DOWN events are sent into the EditText, which applies
							// the key and so triggers the text watcher.
							searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						}
					});
				} else if(ch == 11) {
					text_view.setText("0");
					text_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
						}
					});
				} else if(ch == 12) {
					text_view.setText("->");
					text_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
						}
					});
				} else {
					text_view.setText(String.valueOf(ch));
					text_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Digit key codes run consecutively from KEYCODE_0, so key 5 sends
							// KEYCODE_0 + 5, which is KEYCODE_5.
							searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit));
						}
					});
                }
			}
		}

		if(firstLoad) {
			firstLoad = false;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			String currentMonth = sdf.format(new Date());

			// Starts a fetch only when the newest date from SweepHelper does not begin with the
			// current month formatted as yyyyMM and no fetch is already running.
			if(!SweepHelper.getLatestDate().startsWith(currentMonth) && !loading) {
				loading = true;
				swipeRefresh.setEnabled(false);
				swipeRefresh.setRefreshing(true);
				new SweepFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

        return rootView;
    }

	/**
	 * Filters the list after every change, and rewrites the text in place when a space is typed or
	 * a seven-character group is completed at the end.
	 */
	class MadDumbestTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			//Filter output
			String inputStr = SweepHelper.normalizeNumbers(s.toString());
			adapter.getFilter().filter(inputStr);
		}

		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
			//Check space key for success case
			String inputStr = s.toString();
			// substring(start, start + count) is the text just inserted, so this branch runs when
			// exactly one space was inserted; a deletion has count 0 and yields an empty string.
			if(" ".equals(inputStr.substring(start, start + count))) {
				String normalizedStr = SweepHelper.normalizeNumbers(inputStr);
				if(!normalizedStr.equals(inputStr)) {
					searchInput.removeTextChangedListener(textWatcher);
					searchInput.setText(normalizedStr);
					searchInput.addTextChangedListener(textWatcher);
					searchInput.setSelection(normalizedStr.length());
				}
			} else
			//Check number key for success case
			if(count == 1 && start == s.length()-1) {
				// True when the whole text is seven characters, or the last space sits exactly
				// seven characters before the end: "12 3456789" has length 10 and its last space
				// at index 2, which equals 10 - 1 - 7.
				if(inputStr.length() == 7 || inputStr.lastIndexOf(' ') == inputStr.length() - 1 - 7){
					String normalizedStr = SweepHelper.normalizeNumbers(inputStr);
					if(!normalizedStr.equals(inputStr)) {
						searchInput.removeTextChangedListener(textWatcher);
						searchInput.setText(normalizedStr);
						searchInput.addTextChangedListener(textWatcher);
						searchInput.setSelection(normalizedStr.length());
					}
				}
			}
		}

	}
}
