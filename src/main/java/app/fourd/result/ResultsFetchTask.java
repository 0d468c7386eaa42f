/*
 * Downloads draw results in the background and merges them into the shared
 * ResultUtils.resultsByDate map and ResultUtils.results list. It then saves the whole map to a
 * file and reports back to the owning ResultsFragment on the UI thread. doInBackground tries three
 * servers in turn, parses the line-based reply into FourDResult objects, applies deletions, and
 * returns true only when a date was added or removed. onPostExecute shows toasts, clears stats and
 * refreshes the owner's adapter. The static lastFetchTime is shared by every instance and limits
 * fetches to one per minute. The owner's refreshing flag, set before execute, is always cleared at
 * the end of onPostExecute.
 */
package app.fourd.result;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.util.AdManager;
import app.ads.util.StringHelper;
import app.stats.StatsFragment;

import com.qualara.ui.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class ResultsFetchTask extends AsyncTask<Object, Void, Boolean>
{
    /**
     * forceFetch stays false, so the network is contacted even when today's draw is already
     * loaded.
     */
    public ResultsFetchTask(ResultsFragment owner) {
        this.owner = owner;
    }

    /**
     * With forceFetch true, doInBackground returns without fetching when the map already holds a
     * key for today's date.
     */
    public ResultsFetchTask(ResultsFragment owner, boolean forceFetch) {
        this.owner = owner;
        this.forceFetch = forceFetch;
    }

    /**
     * Runs off the UI thread and edits the ResultUtils collections directly. Failures are recorded
     * in errorMessage instead of being thrown, and the returned flag only decides which toast
     * onPostExecute shows.
     */
    public Boolean doInBackground(Object... params)
    {
        // Every early exit returns false. The one-minute wait below measures from lastFetchTime,
        // which is set only after a reply that does not start with ERROR, so a failed attempt can
        // be retried at once.
        Boolean newResults = false;

        // wait for at least 1 min
        if (System.currentTimeMillis() - lastFetchTime < 60000) return newResults;


        if (forceFetch) {
            // if we already have today's results, skip the fetch
            String key = dateFormat.format(new Date());
            // The key is today's date in yyyyMMdd, the same form the map uses for its keys.
            if (ResultUtils.resultsByDate.containsKey(key)) return newResults;
        }

        boolean deleted = false;
        boolean hasNewDate = false;

        // fetch the new results
        Map<String, FourDResult> diff = new HashMap<String, FourDResult>();

        try {
            // Each fallback server is asked only when the previous reply starts with ERROR. If all
            // three fail, the last error text is kept.
            String response = StringHelper.fetchUrl("https://fourd-primary.example/a4d?v=a5.4&from=" + ResultUtils.firstDate());
            if (response.startsWith("ERROR")) response = StringHelper.fetchUrl("https://fourd-secondary.example/a4d?v=a5.4&from=" + ResultUtils.firstDate());
            if (response.startsWith("ERROR")) response = StringHelper.fetchUrl("https://fourd-tertiary.example/a4d?v=a5.4&from=" + ResultUtils.firstDate());

            if (response.startsWith("ERROR")) {
                errorMessage = response;
            } else {
                // set the timestamp
                lastFetchTime = System.currentTimeMillis();

                // The reply is line based. "#MESSAGE" lines carry a notice, "#DELETE" lines name a
                // date key to drop, other lines starting with '#' are skipped, and the rest are
                // data rows.
                String[] lines = response.split("\n");

                // parse the data
                for (String line: lines) {
                    if (line.startsWith("#MESSAGE")) {
                        // 8 is the length of "#MESSAGE". When several such lines arrive, the last
                        // one wins.
                        noticeMessage = line.substring(8).trim();
                        // this line can not be parsed
                        continue;
                    }
                    if (line.startsWith("#DELETE")) {
                        // 7 is the length of "#DELETE". deleted only turns true when that key was
                        // actually present.
                        String date = line.substring(7).trim();
                        if (ResultUtils.resultsByDate.remove(date) != null) deleted = true;
                        // this line can not be parsed
                        continue;
                    }
                    if (line.startsWith("#")) continue;

                    // A data row needs 24 fields: index 0 is the yyyyMMdd key, 1 to 3 are the top
                    // prizes, 4 to 13 are starters and 14 to 23 are consolations. "????" is
                    // treated as one more separator.
                    String[] data = line.replace("????", ",").split(",");

                    if (data.length < 24) continue;
                    String key = data[0];
                    // Only unseen keys count as new. A known date sent again with different
                    // numbers still goes into diff, but it does not make the task report new
                    // results.
                    if (ResultUtils.resultsByDate.containsKey(key) == false) hasNewDate = true;

                    // A key that does not parse throws, which ends the loop. Rows already in diff
                    // are still merged below.
                    String date = displayDateFormat.format(dateFormat.parse(key));
                    String first = data[1];
                    String second = data[2];
                    String third = data[3];
                    Vector<String> starters = new Vector<String>();
                    // t walks from 4 to 23. Empty slots are dropped, so either vector may hold
                    // fewer than 10 entries.
                    int t = 4;
                    for (int k=0; k<10; k++) {
                        if (data[t].length() > 0) starters.add(data[t]);
                        t++;
                    }
                    Vector<String> consolations = new Vector<String>();
                    for (int k=0; k<10; k++) {
                        if (data[t].length() > 0) consolations.add(data[t]);
                        t++;
                    }

                    FourDResult result = new FourDResult(first, second, third, starters, consolations, date);
                    diff.put(key, result);
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            // A non-null errorMessage makes onPostExecute show the failure toast and skip the
            // new-results handling.
            errorMessage = "ERROR: " + e;
        }

        // The merge also runs after a parse exception midway. The list is rebuilt from the map, so
        // its order is the map's value order.
        if (diff.size() > 0 || deleted) {
            // update the current result dictionary
            ResultUtils.resultsByDate.putAll(diff);
            ResultUtils.results.clear();
            // selectedDate then takes the draw date of the first element in that order.
            // ResultsFragment compares rows against it to mark the latest draw.
            ResultUtils.results.addAll(ResultUtils.resultsByDate.values());

            // remember the draw date of the first result
            if (ResultUtils.results.size() > 0) ResultUtils.selectedDate = ResultUtils.results.get(0).drawDate;

            // save the results into file
            File sdCard = MainActivity.storageDir;

            // The file is written only when a storage directory exists. If the file cannot be
            // opened, the error is printed and the results stay in memory only.
            if (sdCard != null) {
                String p = sdCard.getAbsolutePath();
                if (ResultUtils.results != null && ResultUtils.results.size()>0) {
                    PrintWriter writer = null;
                    try {
                        int k = 0;
                        // This is the same file ResultsFragment reads at startup, and it is
                        // overwritten in full each time.
                        writer = new PrintWriter(p + "/sg4d_47.dat");
                        for (String key: ResultUtils.resultsByDate.keySet()) {
                            FourDResult result = ResultUtils.resultsByDate.get(key);
                            // Each record uses the same comma layout as the server rows, without
                            // "????". Prize lists are joined with commas, and the whole line is
                            // Base64-encoded before it is written.
                            String line = key + "," + result.firstPrize + "," + result.secondPrize + "," + result.thirdPrize + "," +
                                            StringHelper.joinWithComma(result.starterPrizes) + "," + StringHelper.joinWithComma(result.consolationPrizes);
                            // After each line, k++ > 1564 is false for k from 0 to 1564 and true
                            // at 1565, so the loop stops after the 1566th line. Which dates are
                            // kept depends on the map's key order.
                            writer.println(StringHelper.encodeBase64(line));

                            // write at most 1566 results
                            if (k++>1564) break;
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null) writer.close();
                    }

                }
            }

            // Only updated values for existing dates still get saved, but they leave the result
            // false.
            newResults = hasNewDate || deleted;
        }

        return newResults;
    }

    /**
     * Runs on the UI thread. An error takes priority over new results, so an exception after a
     * partial merge shows only the failure toast.
     */
    public void onPostExecute(Boolean newResults)
    {
        super.onPostExecute(newResults);

        try {
            // display the message if we got it from the server
            if (noticeMessage != null) {
                Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), noticeMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                // getView can return null for text toasts on newer Android versions, so centring
                // the text is only done when a view exists.
                TextView v = toast.getView() == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message));
                if (v != null) v.setGravity(Gravity.CENTER);

                toast.show();
            }

            if (errorMessage != null) {
                Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Cannot get new 4D results", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                TextView v = toast.getView() == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message));
                if (v != null) v.setGravity(Gravity.CENTER);

                toast.show();
            } else if (newResults) {
                // clear the stats since there are new results
                if (StatsFragment.instance != null) StatsFragment.instance.clearStats();

                // The ad is shown only when AdManager.accumulate(2) returns true.
                if (AdManager.accumulate(2)) AdManager.showAd(owner.getActivity(), "YOUR_REFRESH_AD_UNIT_ID");

                Toast toast = Toast.makeText(owner.getActivity().getApplicationContext(), "Got new 4D results.\nGood luck!!!", Toast.LENGTH_SHORT);
                TextView v = toast.getView() == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message));
                if (v != null) v.setGravity(Gravity.CENTER);

                toast.show();

                // Makes the list pick up the ResultUtils.results list that was rebuilt in
                // doInBackground.
                owner.resultsAdapter.notifyDataSetChanged();
            }
        } catch (Throwable t) {
            // Any failure here, such as getActivity returning null after the fragment detaches, is
            // swallowed so the refresh state below is still reset.
            t.printStackTrace();
        }

        // Always reached, so the fragment's refresh guard is released and swipe-to-refresh is
        // re-enabled whatever happened above.
        owner.refreshing = false;
        if (owner.swipeRefreshLayout != null) {
            owner.swipeRefreshLayout.setRefreshing(false);
            owner.swipeRefreshLayout.setEnabled(true);
        }
    }

    public String errorMessage = null;
    public String noticeMessage = null;
    public boolean forceFetch = false;

    /**
     * SimpleDateFormat is not thread-safe, so each task gets its own instances. The display form
     * (day/month/year plus weekday) becomes FourDResult.drawDate.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy EEE");

    /**
     * Static and shared by all tasks. It starts at 0, so the first fetch in a process is never
     * held back.
     */
    public static long lastFetchTime;
    public ResultsFragment owner;

}
