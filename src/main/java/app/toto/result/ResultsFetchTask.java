/*
 * Downloads the next jackpot and any new TOTO draw results in the background, merges them into the
 * shared caches in TotoUtil, writes the cache to a file, and then updates the result fragment on
 * the UI thread. doInBackground first refreshes the jackpot text, then asks for results newer than
 * TotoUtil.getLatestDate(), parses each line into a TotoEntry and writes the merged set to a file.
 * Its Boolean result, together with serverMessage, errorMessage and previousJackpot, tells
 * onPostExecute which toast to show and whether to redraw the fragment's adapter. The static
 * lastFetchTime limits how often any instance contacts the servers.
 */
package app.toto.result;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.util.AdManager;
import app.ads.util.StringHelper;
import app.stats.StatsFragment;

import com.qualara.ui.MainActivity;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class ResultsFetchTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Pattern of the keys in TotoUtil.resultsByDate and of the first field of each result line;
     * displayDateFormat turns the same date into the text shown to the user.
     */
    public SimpleDateFormat keyDateFormat = new SimpleDateFormat("yyyyMMdd");
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
    /**
     * Both messages are set on the background thread and read only in onPostExecute; a non-null
     * errorMessage takes priority over the "new results" toast.
     */
    public String serverMessage = null;
    public String errorMessage = null;
    /**
     * Static, so the one-minute limit applies across all task instances; it is set only after a
     * results response that is not an error.
     */
    public static long lastFetchTime;
    public TotoResultFragment fragment;
    public boolean refresh = false;
    /**
     * Jackpot text captured before the download, so onPostExecute can redraw the list when only
     * the jackpot changed.
     */
    public String previousJackpot;

    public ResultsFetchTask(TotoResultFragment fragment) {
        this.fragment = fragment;

    }
    /**
     * With refresh set, the results download is skipped when today's entry already has both prize
     * data and a footnote.
     */
    public ResultsFetchTask(TotoResultFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public final Boolean doInBackground(String... args) {
        // Becomes true only when a draw date not already cached arrives or a cached date is
        // deleted.
        Boolean modified = false;
        // Fetch at most once a minute
        if (System.currentTimeMillis() - lastFetchTime >= 60000) {
            // Example: lastFetchTime 30000 ms ago fails the 60000 ms test, so nothing is fetched
            // and false is returned.
            this.previousJackpot = TotoUtil.jackpotAmount;
            try {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String current = dateFormat.format(new Date());
                String jackpotDateStr = "";
                // Stays true when there is no cached jackpot text or when its date cannot be
                // parsed, so a failure here never blocks the download.
                boolean okToFetchJkPotInfo = true;
                if (TotoUtil.jackpotAmount.length() > 0) {
                    try {
                        jackpotDateStr = TotoUtil.jackpotAmount;
                        // The date is taken as the text between the first and second commas of the
                        // jackpot string, trimmed, and is expected in "dd MMM yyyy" form.
                        if (jackpotDateStr.contains(",")) {
                            jackpotDateStr = jackpotDateStr.substring( jackpotDateStr.indexOf(",") + 1 ).trim();
                        }
                        if (jackpotDateStr.contains(",")) {
                            jackpotDateStr = jackpotDateStr.substring( 0, jackpotDateStr.indexOf(",") ).trim();
                        }
                        // Both sides are yyyyMMdd strings, so a plain string comparison orders
                        // them as dates.
                        jackpotDateStr = dateFormat.format( new SimpleDateFormat("dd MMM yyyy").parse(jackpotDateStr) );
                        // Only fetch jackpot info once its draw date has been reached
                        if ( jackpotDateStr.compareTo(current) > 0 ) {
                            okToFetchJkPotInfo = false;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if ( okToFetchJkPotInfo ) {

                    // Three mirrors are tried in turn; StringHelper.fetchUrl signals failure with
                    // a response starting "ERROR".
                    String resp = StringHelper.fetchUrl("https://mirror1.example/ajp?v=a5.4");


                    if (resp.startsWith("ERROR")) {
                        resp = StringHelper.fetchUrl("https://mirror2.example/ajp?v=a5.4");
                    }
                    if (resp.startsWith("ERROR")) {
                        resp = StringHelper.fetchUrl("https://mirror3.example/ajp?v=a5.4");
                    }

                    if (!resp.startsWith("ERROR")) {
                        String[] itemsFromCache = resp.split("\n");
                        // Line one holds the next jackpot date and line two the amount; a shorter
                        // reply leaves both cached values unchanged.
                        if (itemsFromCache.length > 1) {
                            TotoUtil.nextJackpotDate = itemsFromCache[0].trim();
                            TotoUtil.jackpotAmount = itemsFromCache[1].trim();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skip fetching when today's result is already complete
            if (this.refresh) {
                // Today's key, for example "20240105" in yyyyMMdd form, looks up the cached entry.
                String d = this.keyDateFormat.format(new Date());
                TotoEntry cachedItem = TotoUtil.resultsByDate.get(d);
                if (cachedItem != null && cachedItem.footnote.trim().length() > 0 && cachedItem.prizeData.trim().length() > 0) {
                    return modified;
                }
            }
            // New entries are collected here first and merged only after the whole response has
            // been read.
            Map<String, TotoEntry> newEntries = new HashMap<>();
            boolean deletion = false;
            boolean newResults = false;
            try {

                // The from parameter asks only for draws after the latest cached one; this list
                // tries the mirrors in a different order than the jackpot request.
                String resp = StringHelper.fetchUrl("https://mirror2.example/atoto?v=a5.4&from=" + TotoUtil.getLatestDate());
                if (resp.startsWith("ERROR")) {
                    resp = StringHelper.fetchUrl("https://mirror1.example/atoto?v=a5.4&from=" + TotoUtil.getLatestDate());
                }
                if (resp.startsWith("ERROR")) {
                    resp = StringHelper.fetchUrl("https://mirror3.example/atoto?v=a5.4&from=" + TotoUtil.getLatestDate());
                }
                if (resp.startsWith("ERROR")) {
                    this.errorMessage = resp;
                } else {

                    lastFetchTime = System.currentTimeMillis();

                    for (String line : resp.split("\n")) {
                        if (line.startsWith("#MESSAGE")) {
                            // "#MESSAGE" is 8 characters, so the rest of the line is the text
                            // shown in a long toast.
                            this.serverMessage = line.substring(8).trim();
                        } else if (line.startsWith("#DELETE")) {
                            // "#DELETE" is 7 characters; the remainder is a yyyyMMdd key removed
                            // from the cache.
                            String d = line.substring(7).trim();
                            if (TotoUtil.resultsByDate.remove(d) != null) {
                                deletion = true;
                            }
                        } else if (!line.startsWith("#")) {
                            String prizeInfo = "";
                            String footerInfo = "";
                            // Fields are split on tabs, and the "????" marker counts as a tab;
                            // field 0 is the draw, field 1 the prize info and field 2 the
                            // footnote.
                            String[] items = line.replace("????", "\t").split("\t");
                            if (items.length >= 3) {
                                prizeInfo = items[1];
                                footerInfo = items[2];
                            }
                            String[] aFullDrawInfo = items[0].split(",");
                            // Needs a date, six numbers and a bonus, indexes 0 to 7; shorter lines
                            // are skipped.
                            if (aFullDrawInfo.length >= 8) {
                                String drawDate = aFullDrawInfo[0];

                                if (!TotoUtil.resultsByDate.containsKey(drawDate)) {
                                    newResults = true;
                                }
                                // A draw date that does not match yyyyMMdd throws here, and the
                                // outer catch turns that into errorMessage.
                                String displayDate = this.displayDateFormat.format(this.keyDateFormat.parse(drawDate));
                                Vector<String> numbers = new Vector<>();
                                int idx = 1;
                                for (int i = 0; i < 6; i++) {
                                    String item;
                                    // One-digit numbers are zero-padded ("7" becomes "07"); empty
                                    // fields are dropped, so an entry can hold fewer than six
                                    // numbers.
                                    if (aFullDrawInfo[idx].length() == 1) {
                                        item = "0" + aFullDrawInfo[idx];
                                        numbers.add(item);
                                    } else if (aFullDrawInfo[idx].length() > 0) {
                                        item = aFullDrawInfo[idx];
                                        numbers.add(item);
                                    }
                                    idx++;
                                }
                                // After the loop idx is 7, the bonus field.
                                String bonus = aFullDrawInfo[idx];
                                if (bonus.length() == 1) {
                                    bonus = "0" + bonus;
                                }
                                TotoEntry entry = new TotoEntry(numbers, bonus, displayDate, drawDate, prizeInfo, footerInfo);
                                newEntries.put(drawDate, entry);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.errorMessage = "ERROR: " + e;
            }
            // Re-sent dates overwrite cached entries, but modified is true only for new dates or
            // deletions.
            if (newEntries.size() > 0 || deletion) {
                modified = newResults || deletion;
                TotoUtil.resultsByDate.putAll(newEntries);
                // The list is rebuilt from the map, and latestDrawDate is taken from the first
                // element in the order values() returns.
                TotoUtil.allResults.clear();
                TotoUtil.allResults.addAll(TotoUtil.resultsByDate.values());
                if (TotoUtil.allResults.size() > 0) {
                    TotoUtil.latestDrawDate = TotoUtil.allResults.get(0).drawDate;
                }
                if (MainActivity.storageDir != null) {
                    String folder = MainActivity.storageDir.getAbsolutePath();
                    if (TotoUtil.allResults != null && TotoUtil.allResults.size() > 0) {
                        PrintWriter writer = null;
                        try {
                            writer = new PrintWriter(folder + "/sgtoto_47.dat");
                            int writtenCount = 0;
                            // Each line stores the same shape the parser reads: date, numbers and
                            // bonus joined by commas, then prize data and footnote after tabs,
                            // encoded as Base64.
                            for (String drawDate : TotoUtil.resultsByDate.keySet()) {
                                TotoEntry aTotoEntry = TotoUtil.resultsByDate.get(drawDate);
                                String content = drawDate + "," + StringHelper.joinWithComma(aTotoEntry.numbers) + "," + aTotoEntry.bonusNumber + "\t" + aTotoEntry.prizeData + "\t" + aTotoEntry.footnote;
                                content = StringHelper.encodeBase64(content);

                                writer.println(content);
                                // The check follows println, so at most 1044 lines are written:
                                // the loop breaks when writtenCount reaches 1043.
                                if (writtenCount > 1042) {
                                    break;
                                }
                                writtenCount++;
                            }
                            if (writer == null) {
                                return modified;
                            }
                            writer.close();
                            return modified;
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                            if (writer == null) {
                                return modified;
                            }
                            writer.close();
                            return modified;
                        } catch (Throwable th) {
                            if (writer != null) {
                                writer.close();
                            }
                            // Any other error still closes the file before being rethrown.
                            throw th;
                        }
                    }
                    return modified;
                }

            }
        }
        return modified;
    }

    @Override
    public final void onPostExecute(Boolean modified) {
        super.onPostExecute(modified);

        try {
            if (this.serverMessage != null) {
                Toast toast = Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.serverMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Toast.getView() returns null for plain text toasts on newer Android releases, so
                // centring the text is optional.
                TextView messageTextView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                if (messageTextView != null) {
                    messageTextView.setGravity(Gravity.CENTER);
                }
                toast.show();
            }
            if (this.errorMessage != null) {
                Toast errorToast = Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Cannot get new TOTO results", Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                TextView errorTextView = errorToast.getView() == null ? null : (TextView) errorToast.getView().findViewById(android.R.id.message);
                if (errorTextView != null) {
                    errorTextView.setGravity(Gravity.CENTER);
                }
                errorToast.show();
            } else if (!modified) {
                // No new results, but a changed jackpot still needs the list redrawn.
                if (!this.previousJackpot.equals(TotoUtil.jackpotAmount)) {
                    this.fragment.adapter.notifyDataSetChanged();
                }
            } else {
                // New results make the cached statistics out of date.
                if (StatsFragment.instance != null) {
                    StatsFragment.instance.clearStats();
                }
                // AdManager.accumulate(2) decides whether this update triggers an ad.
                if (AdManager.accumulate(2)) {
                    AdManager.showAd(this.fragment.getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }
                Toast resultsToast = Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Got new TOTO results.\nGood luck!!!", Toast.LENGTH_SHORT);
                TextView resultsTextView = resultsToast.getView() == null ? null : (TextView) resultsToast.getView().findViewById(android.R.id.message);
                if (resultsTextView != null) {
                    resultsTextView.setGravity(Gravity.CENTER);
                }
                resultsToast.show();
                this.fragment.adapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the pull-to-refresh spinner is stopped and re-enabled even if
        // a toast or redraw throws.
        this.fragment.refreshing = false;
        if (this.fragment.swipeRefresh != null) {
            this.fragment.swipeRefresh.setRefreshing(false);
            this.fragment.swipeRefresh.setEnabled(true);
        }
    }
}
