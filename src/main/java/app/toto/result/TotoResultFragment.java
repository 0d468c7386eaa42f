/*
 * Shows lottery draw results in a filterable list, searched by picking numbers on an on-screen
 * keypad. On first creation it loads the draw history into the shared TotoUtil collections,
 * reading a data file in MainActivity.storageDir or else a bundled asset, then binds
 * TotoUtil.getResults() to a ResultAdapter. Search text drives the adapter's filter and recolors
 * the keypad, and the keypad in turn rewrites the search text. Checkboxes and zoom buttons change
 * static TotoEntry display settings and re-run the filter so rows redraw. Refreshes run a
 * ResultsFetchTask guarded by the refreshing flag, and tapping a row or the scan button opens
 * CaptureActivity with a draw's details.
 */
package app.toto.result;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class TotoResultFragment extends Fragment {

	/**
	 * Static, reassigned on every onCreateView, so it points at the fragment whose view was
	 * created most recently.
	 */
	public static TotoResultFragment instance;

	public EditText searchInput;
	public TextWatcher searchWatcher = null;
	public ResultAdapter adapter;
	public LinearLayout keyboardLayout;
	public SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Stays true until the first onCreateView starts the initial fetch, so recreating this
	 * fragment's view does not fetch again.
	 */
	public boolean firstLoad = true;
	/**
	 * Set to true before any ResultsFetchTask starts, so a swipe, the refresh button and the
	 * initial fetch cannot run two tasks at once; nothing in this class sets it back to false.
	 */
	public boolean refreshing = false;
	/**
	 * True while the toolbar shows the zoom buttons in place of the checkboxes and refresh button.
	 */
	public boolean zoomMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		instance = this;

		final View view = inflater.inflate(R.layout.fragment_toto, container, false);

		swipeRefresh = view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!refreshing) {
					refreshing = true;
					new ResultsFetchTask(TotoResultFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		final ListView listView = view.findViewById(R.id.list_view);
		// Divider height follows showPrizeTable: 3 px separators when prize details are shown,
		// none otherwise. The prize checkbox reapplies the same rule.
		if (TotoEntry.showPrizeTable) {
			listView.setDividerHeight(3);
		} else {
			listView.setDividerHeight(0);
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDrawSelectorOnTop(true);

		// Load the draw history once, from the data folder or else from the bundled asset
		if (MainActivity.storageDir != null) {

			String path = MainActivity.storageDir.getAbsolutePath();
			Context context = getActivity().getBaseContext();

			// The history is parsed only while allResults is null, so it is shared across fragment
			// recreations and loaded once per process. If storageDir is null, nothing is loaded
			// here.
			if (TotoUtil.allResults == null) {

				TotoUtil.allResults = new ArrayList<>();

				BufferedReader br = null;
				try {
					// The file in the storage folder wins. Any failure to open it falls back to
					// the asset, and if that also fails br stays null and no records are added.
					br = new BufferedReader(new FileReader(path + "/sgtoto_47.dat"));
				} catch (Exception ignored) {
					try {
						br = new BufferedReader(new InputStreamReader(context.getAssets().open("sgtoto_47.dat")));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (br != null) {

					try {
						String historyRecord;

						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
						while ((historyRecord = br.readLine()) != null) {

							// Each line is Base64 text that decodes to tab-separated fields: the
							// draw CSV, then prize text and sales text. With fewer than three
							// fields, prizes and sales stay empty.
							String[] tab = StringHelper.decodeBase64(historyRecord).split("\t");
							String prizes = "", sales = "";
							if (tab.length >= 3) {
								prizes = tab[1];
								sales = tab[2];
							}

							String[] record = tab[0].split(",");
							if (record.length >= 8) { // Draw_Date,1st,2nd,3rd,4th,5th,6th,ADDITIONAL_NUMBER

								String key = record[0];
								// A date that does not match yyyyMMdd throws, and the outer catch
								// then stops reading the remaining lines while keeping the records
								// already stored. The parsed date is shown as day/month/year with
								// a short weekday.
								Date d = formatter.parse(key);
								key = dateFormat.format(d);
								Vector<String> items = new Vector<>();
								// Fields 1 to 6 are the winning numbers. Empty fields are skipped,
								// so an entry can hold fewer than six.
								for (int i = 1; i < 7; i++) {
									if (record[i].length() > 0) {
										items.add(record[i]);
									}
								}
								String s = record[7];
								// Keyed by the raw yyyyMMdd date, so a repeated date replaces the
								// earlier record.
								TotoUtil.resultsByDate.put(record[0], new TotoEntry(items, s, key, record[0], prizes, sales));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// allResults takes resultsByDate's iteration order, and the next step treats index
				// 0 as the latest draw, so that order must put the newest draw first.
				TotoUtil.allResults.addAll(TotoUtil.resultsByDate.values());

				if (TotoUtil.allResults.size() > 0) {
					TotoUtil.latestDrawDate = TotoUtil.allResults.get(0).drawDate;
				}
			}
		}

		List<TotoEntry> list = TotoUtil.getResults();
		adapter = new ResultAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View vue, int position, long id) {
				// While the keypad is open, a row tap only closes it and does not open the capture
				// screen.
				if (!hideKeyboard()) {
					TotoEntry entry = adapter.getItem(position);
					if (entry != null) {
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						// IS_LATEST_DATE is sent only for the draw matching latestDrawDate.
						if (entry.drawDate.equals(TotoUtil.latestDrawDate)) {
							intent.putExtra("IS_LATEST_DATE", "YES");
						}
						intent.putExtra("DATE", entry.drawDate);
						intent.putExtra("DATE_KEY", entry.drawNumber);
						intent.putExtra("WINNING_NUMBERS", StringHelper.joinWithComma(entry.numbers));
						intent.putExtra("ADDITIONAL_NUMBER", entry.bonusNumber);
						intent.putExtra("CAPTURE_TYPE", "TOTO");
						// Request code 1 is the one onActivityResult handles.
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		keyboardLayout = view.findViewById(R.id.layout_TotoKeyboard);

		searchInput = view.findViewById(R.id.inputSearch);
		searchWatcher = new TextWatcher() {
			public void afterTextChanged(Editable eText) {
				adapter.getFilter().filter(eText.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

				// Every key whose label appears among the words of the text is highlighted and all
				// others are reset. This relies on each child of keyboardLayout being a row of
				// TextViews, as built below.
				Set<String> set = StringHelper.toSortedWords(cs.toString());

				for (int i = 0; i < keyboardLayout.getChildCount(); i++) {

					LinearLayout v = (LinearLayout) keyboardLayout.getChildAt(i);
					for (int j = 0; j < v.getChildCount(); j++) {
						TextView tv = (TextView) v.getChildAt(j);
						String s = tv.getText().toString();
						if (set.contains(s)) {
							tv.setTextColor(Color.RED);
							tv.setBackgroundColor(Color.YELLOW);
						} else {
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundColor(Color.DKGRAY);
						}
					}
				}
			}
		};
		searchInput.addTextChangedListener(searchWatcher);

		final CheckBox chkSortAdd = view.findViewById(R.id.chk_sort_additional);
		chkSortAdd.setChecked(TotoEntry.showSorted);
		chkSortAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity();
				String tag = MainActivity.tag;
				// The filter is re-run with the current search so that visible rows are rebuilt
				// with the new ordering setting.
				TotoEntry.showSorted = ((CheckBox) v).isChecked();

				String searchText = searchInput.getText().toString().trim();
				adapter.getFilter().filter(searchText);
			}
		});

		final CheckBox chkShowPrize = view.findViewById(R.id.chk_show_prize_details);
		chkShowPrize.setChecked(TotoEntry.showPrizeTable);
		chkShowPrize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the prize table also empties TotoUtil.selectedNumbers before the rows
				// are rebuilt.
				TotoUtil.selectedNumbers.clear();
				getActivity();
				String tag = MainActivity.tag;
				TotoEntry.showPrizeTable = ((CheckBox) v).isChecked();
				if (TotoEntry.showPrizeTable) {
					listView.setDividerHeight(3);
				} else {
					listView.setDividerHeight(0);
				}
				String searchText = searchInput.getText().toString().trim();
				adapter.getFilter().filter(searchText);
			}
		});

		ImageButton btnScan = view.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardLayout.setVisibility(View.GONE);

				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// The scan button treats the first entry of getResults() as the latest draw and
				// always flags it as such. With no results, only CAPTURE_TYPE is sent.
				if (TotoUtil.getResults().size() > 0) {
					TotoEntry entry = TotoUtil.getResults().get(0);
					if (entry != null) {
						intent.putExtra("IS_LATEST_DATE", "YES");
						intent.putExtra("DATE", entry.drawDate);
						intent.putExtra("DATE_KEY", entry.drawNumber);
						intent.putExtra("WINNING_NUMBERS", StringHelper.joinWithComma(entry.numbers));
						intent.putExtra("ADDITIONAL_NUMBER", entry.bonusNumber);
					}
				}

				intent.putExtra("CAPTURE_TYPE", "TOTO");

				startActivityForResult(intent, 1);
			}
		});

		final ImageButton btnZoomIn = view.findViewById(R.id.btn_zoom_in);
		btnZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// largeTextSize moves in steps of 1 within 15 to 70, and smallTextSize moves by
				// the same amount. For example, at 70 a zoom-in tap changes nothing.
				if (TotoEntry.largeTextSize < 70f) {
					TotoEntry.largeTextSize += 1f;
					TotoEntry.smallTextSize += 1f;
					String searchText = searchInput.getText().toString().trim();
					adapter.getFilter().filter(searchText);
				}
			}
		});

		final ImageButton btnZoomOut = view.findViewById(R.id.btn_zoom_out);
		btnZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TotoEntry.largeTextSize > 15f) {
					TotoEntry.largeTextSize -= 1f;
					TotoEntry.smallTextSize -= 1f;
					String searchText = searchInput.getText().toString().trim();
					adapter.getFilter().filter(searchText);
				}
			}
		});

		final ImageButton btnRefresh = view.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!refreshing) {
					refreshing = true;
					// Unlike the swipe path, the button disables swiping and shows the spinner
					// itself while the task runs.
					swipeRefresh.setEnabled(false);
					swipeRefresh.setRefreshing(true);
					new ResultsFetchTask(TotoResultFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		final ImageButton btnZoomToggle = view.findViewById(R.id.btn_format_size);
		View.OnClickListener formatListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle swaps the two groups of controls and its icon, then flips zoomMode,
				// so each tap undoes the last.
				if (zoomMode) {
					chkSortAdd.setVisibility(View.VISIBLE);
					chkShowPrize.setVisibility(View.VISIBLE);
					btnRefresh.setVisibility(View.VISIBLE);
					btnZoomIn.setVisibility(View.GONE);
					btnZoomOut.setVisibility(View.GONE);
					btnZoomToggle.setImageResource(R.drawable.ic_format_size);
				} else {
					chkSortAdd.setVisibility(View.GONE);
					chkShowPrize.setVisibility(View.GONE);
					btnRefresh.setVisibility(View.GONE);
					btnZoomIn.setVisibility(View.VISIBLE);
					btnZoomOut.setVisibility(View.VISIBLE);
					btnZoomToggle.setImageResource(R.drawable.ic_done);
				}
				zoomMode = !zoomMode;
			}
		};
		btnZoomToggle.setOnClickListener(formatListener);

		// On wide screens (maxWidth of 600 or more), text is larger and the zoom buttons stay
		// visible without the toggle.
		if (StringHelper.maxWidth >= 600) {
			searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
			chkSortAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			chkShowPrize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			btnZoomIn.setVisibility(View.VISIBLE);
			btnZoomOut.setVisibility(View.VISIBLE);
			btnZoomToggle.setVisibility(View.GONE);
		}

		// Input type 0 keeps the system keyboard from opening, so taps toggle the custom keypad
		// instead.
		searchInput.setInputType(0);
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity();
				String tag = MainActivity.tag;
				keyboardLayout.setVisibility(keyboardLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				getActivity();
				String tag = MainActivity.tag;
			}
		});

		// Number keyboard: 5 rows of 10 keys, keys 01-49 toggle a number, the others close the keyboard
		int c = 0;
		for (int i = 0; i < 5; i++) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setBackgroundColor(Color.BLACK);
			keyboardLayout.addView(row);

			for (int j = 0; j < 10; j++) {
				final TextView tv = new TextView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				lp.topMargin = 1;
				lp.bottomMargin = 1;
				lp.leftMargin = 1;
				lp.rightMargin = 1;
				tv.setLayoutParams(lp);
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.DKGRAY);
				tv.setPadding(0, 0, 0, 0);
				tv.setGravity(Gravity.CENTER);
				float keyboardTextSize = 24f;
				if (StringHelper.maxWidth >= 600) {
					keyboardTextSize = 28f;
				}
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyboardTextSize);
				row.addView(tv);

				View.OnClickListener tvListener = null;
				// c runs from 1 to 50. Keys 1 to 49 get two-digit labels (c = 7 gives "07") so
				// they match the words in the search text, and key 50 has no label and only closes
				// the keypad.
				if ((++c) > 49) {
					tvListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideKeyboard();
						}
					};
				} else {
					tv.setText(String.format("%02d", c));
					tvListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String value = tv.getText().toString();
							// The cast relies on toSortedWords returning a TreeSet. Its sorted
							// order makes the rebuilt text ascending: with "12 03" in the box,
							// tapping "07" yields "03 07 12".
							TreeSet<String> set = (TreeSet<String>) StringHelper.toSortedWords(searchInput.getText().toString());
							if (set.contains(value)) {
								set.remove(value);
								tv.setTextColor(Color.WHITE);
								tv.setBackgroundColor(Color.DKGRAY);
							} else {
								set.add(value);
								tv.setTextColor(Color.RED);
								tv.setBackgroundColor(Color.YELLOW);
							}
							StringBuilder sb = new StringBuilder();
							for (String s : set) {
								if (sb.length() > 0) {
									sb.append(" ");
								}
								sb.append(s);
							}
							String text = sb.toString();
							// The watcher is detached while the text is replaced so it neither
							// recolors the keypad nor filters. The key's color was already set
							// above, and the filter runs once explicitly just after.
							searchInput.removeTextChangedListener(searchWatcher);
							searchInput.setText(text);
							searchInput.addTextChangedListener(searchWatcher);
							adapter.getFilter().filter(text);
						}
					};
				}
				tv.setOnClickListener(tvListener);
			}
		}

		// Runs only on the first view creation. The extra true argument distinguishes this initial
		// fetch from the swipe and button refreshes.
		if (firstLoad) {
			firstLoad = false;
			if (!refreshing) {
				refreshing = true;
				swipeRefresh.setEnabled(false);
				swipeRefresh.setRefreshing(true); // Initial fetch
				new ResultsFetchTask(TotoResultFragment.this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		getActivity();
		String tag = MainActivity.tag;
		super.onResume();
	}

	/**
	 * Returns true only when it actually closed the keypad, letting callers treat that tap as a
	 * dismissal and nothing more.
	 */
	public boolean hideKeyboard() {
		getActivity();
		String tag = MainActivity.tag;
		if (keyboardLayout.getVisibility() == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the row tap and the scan button launch with request code 1.
		if (requestCode == 1) {
			try {
				// An ad is shown whenever SHOW_AD is present, whatever the result code. The catch
				// lets result handling continue if this step throws.
				String showAd = intent.getStringExtra("SHOW_AD");
				if (showAd != null) {
					AdManager.showAd(getActivity(), "ca-app-pub-0000000000000000/0000000000");
				}
			} catch (Exception edd) {
				edd.printStackTrace();
			}
			if (resultCode == android.app.Activity.RESULT_OK) {
				// Setting the text fires the watcher, which filters the list and highlights the
				// matching keys. The cursor is then placed at the end.
				String result = intent.getStringExtra("result");
				if (result != null) {
					searchInput.setText(result);
					searchInput.setSelection(result.length());
				}
			}
		}
	}

}
