/*
 * Fetches new sweep draw results in the background, parses them into SweepResult entries, merges
 * them into the shared SweepHelper maps and saves the merged set to a file. doInBackground tries
 * three mirrors in turn, reads the response line by line and records a message, deletions and new
 * rows. It leaves text in the message and errorMessage fields for onPostExecute, which runs on the
 * UI thread afterwards. onPostExecute shows toasts, clears stats, may show an ad, refreshes the
 * host's adapter and always resets the host's refresh state.
 */
package app.sweep;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qualara.ui.MainActivity;

import app.ads.util.AdManager;
import app.ads.util.StringHelper;
import app.stats.StatsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

public final class SweepFetchTask extends AsyncTask<String, Void, Boolean> 
{
	/**
	 * onPostExecute reads this fragment's activity, adapter, loading flag and swipeRefresh.
	 */
	public SweepFragment host;
	/**
	 * Static, so the 60-second throttle applies across all instances; it is set only after a
	 * mirror answers without ERROR, so failed fetches do not start the wait.
	 */
	public static long lastFetchTime;
	/**
	 * Parses the row's date key; displayDateFormat turns it into the text stored in each
	 * SweepResult.
	 */
	public SimpleDateFormat keyDateFormat = new SimpleDateFormat("yyyyMMdd");
	public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy EEE");
	/**
	 * Both are set on the background thread and only read in onPostExecute.
	 */
	public String errorMessage = null;
	public String message = null;
	
	public SweepFetchTask(SweepFragment host)
	{
		this.host = host;
	}
	@Override
	public Boolean doInBackground(String... params) {
		String[] fetchedRows = null;
		String s = "";
		Boolean newResult = false;
		// fetch at most once a minute
		if(System.currentTimeMillis() - lastFetchTime < 60000) return newResult;
		HashMap<String, SweepResult> fetchedResults = new HashMap<String, SweepResult>();
		Boolean deleted = false;
		boolean newDate = false;
		try {
			// Each request sends the latest known date. A response counts as failed only when it
			// starts with ERROR.
			s = StringHelper.fetchUrl("https://results1.example/asweep?v=a5.4&from=" + SweepHelper.getLatestDate());
			if(s.startsWith("ERROR")) s = StringHelper.fetchUrl("https://results2.example/asweep?v=a5.4&from=" + SweepHelper.getLatestDate());
			if(s.startsWith("ERROR")) s = StringHelper.fetchUrl("https://results3.example/asweep?v=a5.4&from=" + SweepHelper.getLatestDate());
			if(s.startsWith("ERROR")) {
				errorMessage = s; 
				return  newResult;
			}
			
			SweepFetchTask.lastFetchTime = System.currentTimeMillis();
			fetchedRows = s.split("\n");
			for(String row : fetchedRows)
			{
				if(row.startsWith("#MESSAGE"))
				{
					// The prefix is 8 characters, so "#MESSAGE Hi" yields "Hi".
					message = row.substring(8).trim(); 
				} 
				else if(row.startsWith("#DELETE"))
				{
					// deleted is set only when the key was actually present.
					String toDelete = row.substring(7).trim();
					SweepResult oldR = SweepHelper.resultsByDate.remove(toDelete);
					if(oldR != null) deleted = true;
				}
				else if(!row.startsWith("#"))
				{
					// Requiring index > 0 skips rows with no comma or an empty date; other lines
					// starting with # are ignored.
					int separatorIndex = row.indexOf(",");
					if(separatorIndex > 0)
					{
						String[] aRow = null;
						String dateChunk = row.substring(0, separatorIndex);
						String dataChunk = row.substring(separatorIndex + 1);
						// The "^" to tab step is what turns the chunk into the tab-separated
						// fields split below.
						dataChunk = dataChunk.replace(" each", "");
						dataChunk = dataChunk.replace("????", ",");
						dataChunk = dataChunk.replace("^", "\t");
						//format: date, then 9 tab-separated fields of label|value(s)
						aRow = dataChunk.split("\t");
						// Only the first nine fields are read; extra fields are ignored.
						if(aRow.length < 9) continue;
						if(!SweepHelper.resultsByDate.containsKey(dateChunk))
							newDate = true;
						// A key that does not parse throws, which ends the whole loop in the catch
						// below; rows collected before it are still merged.
						String displayDate = displayDateFormat.format(keyDateFormat.parse(dateChunk));
						SweepResult sr = new SweepResult(displayDate);
						//
						Vector<String> prize = StringHelper.splitBy(aRow[0], "|");
						// Any field failing its check skips the whole row, because continue moves
						// to the next row.
						if(prize.size() >= 2) {
							sr.firstPrizeLabel = prize.get(0);
							sr.firstPrizeNumber = prize.get(1);
						} else continue;
						prize = StringHelper.splitBy(aRow[1], "|");
						if(prize.size() >= 2) {
							sr.secondPrizeLabel = prize.get(0);
							sr.secondPrizeNumber = prize.get(1);
						} else continue;
						prize = StringHelper.splitBy(aRow[2], "|");
						if(prize.size() >= 2) {
							sr.thirdPrizeLabel = prize.get(0);
							sr.thirdPrizeNumber = prize.get(1);
						} else continue;
						//
						prize = StringHelper.splitBy(aRow[3], "|");
						// The first part is the label and the rest are the values. With 11 parts,
						// the check passes and the label is followed by 10 values. The other lists
						// use different minimums: 30, 50 and 9.
						if(prize.size() > 10) {
							sr.jackpotLabel = prize.remove(0);
							sr.jackpotPrizes = prize;
						} else continue;
						prize = StringHelper.splitBy(aRow[4], "|");
						if(prize.size() > 10) {
							sr.luckyLabel = prize.remove(0);
							sr.luckyPrizes = prize;
						} else continue;
						prize = StringHelper.splitBy(aRow[5], "|");
						if(prize.size() > 30) {
							sr.giftLabel = prize.remove(0);
							sr.giftPrizes = prize;
						} else continue;
						prize = StringHelper.splitBy(aRow[6], "|");
						if(prize.size() > 30) {
							sr.consolationLabel = prize.remove(0);
							sr.consolationPrizes = prize;
						} else continue;
						prize = StringHelper.splitBy(aRow[7], "|");
						if(prize.size() > 50) {
							sr.participationLabel = prize.remove(0);
							sr.participationPrizes = prize;
						} else continue;
						prize = StringHelper.splitBy(aRow[8], "|");
						if(prize.size() > 9) {
							sr.delight2dLabel = prize.remove(0);
							sr.delight2dPrizes = prize;
						} else continue;
						fetchedResults.put(dateChunk, sr);
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			errorMessage = "ERROR: " + e;
		}
		
		// putAll replaces existing entries that have the same key.
		if(fetchedResults.size() > 0 || deleted)
		{
			SweepHelper.resultsByDate.putAll(fetchedResults);
			SweepHelper.allResults.clear();
			SweepHelper.allResults.addAll(SweepHelper.resultsByDate.values());
			// selectedDate receives the display form, not the yyyyMMdd key.
			if(SweepHelper.allResults.size() > 0) SweepHelper.selectedDate = SweepHelper.allResults.get(0).drawDate;
			//WRITE NEW DATA TO FILE
				File  exdir = MainActivity.storageDir;
		    	if(exdir != null)
		    	
		    	{
		    		String path = exdir.getAbsolutePath();
		    		if(SweepHelper.allResults != null && SweepHelper.allResults.size() > 0)
		    		 {
		    			 PrintWriter out = null;
		    			 try {
		    				 
		    				 // The file is overwritten on each save. Each line is the Base64 form
		    				 // of the key followed by the nine tab-separated label|values fields.
		    				 out = new PrintWriter(path + "/sweep_46.dat");
		    				 int count = 0;
		    				 for(String key : SweepHelper.resultsByDate.keySet()) 
					    		 {
					    			 SweepResult res = SweepHelper.resultsByDate.get(key);
					    			 String row = key + "\t" +
					    			 res.firstPrizeLabel + "|" + res.firstPrizeNumber
									  + "\t" + res.secondPrizeLabel + "|" + res.secondPrizeNumber
									  + "\t" + res.thirdPrizeLabel + "|" + res.thirdPrizeNumber
									  + "\t" + res.jackpotLabel + "|" + StringHelper.join(res.jackpotPrizes, "|")
									  + "\t" + res.luckyLabel + "|" + StringHelper.join(res.luckyPrizes, "|")
									  + "\t" + res.giftLabel + "|" + StringHelper.join(res.giftPrizes, "|")
									  + "\t" + res.consolationLabel + "|" + StringHelper.join(res.consolationPrizes, "|")
									  + "\t" + res.participationLabel + "|" + StringHelper.join(res.participationPrizes, "|")
									  + "\t" + res.delight2dLabel + "|" + StringHelper.join(res.delight2dPrizes, "|");
					    			 out.println(StringHelper.encodeBase64(row));
					    			 count++;
					    			 // keep at most 62 entries
					    			 if(count > 61)
					    				 break;
					    		 }
		    	
		    		 }
		    		 
		    		 catch (FileNotFoundException e)
		    		 {
		    			 e.printStackTrace(); 
		    		 }
		    		 finally
		    		 {
		    			 if(out != null) out.close();
		    		 }
		    		
		    	} 
		    	}
			// Rows that only replace existing dates are saved but still make this false.
			newResult = newDate || deleted;
		}
		return newResult;
	}
	
	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			// The server message is shown whatever the outcome of the fetch.
			if(message != null)
			{
				Toast toast = Toast.makeText(host.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
			    if( v != null) v.setGravity(Gravity.CENTER);
				toast.show();
			}
			// An error takes precedence, so the success branch runs only when there was no error
			// and result is true.
			if(errorMessage != null)
			{
				Toast toast = Toast.makeText(host.getActivity().getApplicationContext(), "Cannot get new SWEEP results", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
			    if( v != null) v.setGravity(Gravity.CENTER);
				toast.show();
			} else if(result)
			{
				if(StatsFragment.instance != null) {
					StatsFragment.instance.clearStats();	
				}
				// accumulate(5) decides whether an ad is shown on this success.
				if(AdManager.accumulate(5))
				{
					AdManager.showAd(host.getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				}	
				Toast toast = Toast.makeText(host.getActivity().getApplicationContext(), "Got new SWEEP results.\nGood luck!!!", Toast.LENGTH_SHORT);
				TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
			    if( v != null) v.setGravity(Gravity.CENTER);
				toast.show();
			
				// The adapter is refreshed so the list shows the merged SweepHelper data.
				host.adapter.notifyDataSetChanged();
			}
		} catch (Throwable t) {
			 t.printStackTrace();
		}
		// This runs even if the toast code throws, since Throwable is caught above, so the refresh
		// indicator is always cleared.
		host.loading = false;
		// Now we call setRefreshing(false) to signal refresh has finished
		if(host.swipeRefresh != null) {
			host.swipeRefresh.setRefreshing(false);
			host.swipeRefresh.setEnabled(true);
		}
		
	}
	
	

}
