/*
 * Loads a Google Mobile Ads interstitial and shows it shortly after it loads, and keeps a shared
 * counter that callers can use to decide when an ad is due. showAd builds the request, registers a
 * listener whose onAdLoaded shows a toast and schedules the show, then starts the load. accumulate
 * is a separate gate that returns true once the added units reach ten.
 */
package app.ads.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager
{
    /**
     * Shared by all callers; in this class only accumulate changes it, and it holds the class lock
     * when it does.
     */
    public static int pendingCount = 0;
    public static void showAd(final Activity activity, String adUnitId)
      {
		try
		{
		      // Two test devices are added before the request is built.
		      AdRequest.Builder builder = new AdRequest.Builder();
		      builder.addTestDevice("DF612BEE84362708D570AE91A5FAF4B6");
		      builder.addTestDevice("C8E880D6AF776ECCCB691A5F05DB2FD0");
		      AdRequest adRequest = builder.build();
		
		      final InterstitialAd interstitial = new InterstitialAd(activity);
		      interstitial.setAdUnitId(adUnitId);
		      interstitial.setAdListener(new AdListener() {
		          @Override
		          public void onAdLoaded() {
		        	  Toast.makeText(activity, "Showing ads. Thanks for your support!!!", 
		        			  Toast.LENGTH_SHORT).show();
		        	  // The no-argument Handler binds to the looper of the thread running
		        	  // onAdLoaded, so the delayed show runs on that same thread.
		        	  final Handler handler = new Handler();
		        	  // Waits 2.5 seconds after onAdLoaded so the toast shows before the ad is
		        	  // shown.
		        	  handler.postDelayed(new Runnable() {
		        	  @Override
		        	  public void run() {
		        		  interstitial.show();
		        	    }
		        	  }, 2500);
		          }
		      });
		      // Loading is asynchronous, and the ad is shown only from onAdLoaded, so a failed
		      // load gives neither a toast nor an ad.
		      interstitial.loadAd(adRequest);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
      }
	  /**
	   * Adds count to the running total and returns true once it reaches 10, then starts again
	   * from zero. For example, calls with 4, 4, 4 return false, false, true, and the 2 units
	   * above 10 are not carried over.
	   */
	  public static synchronized boolean accumulate(int count)
	  {
		pendingCount += count;
		if (pendingCount >= 10)
		{
			pendingCount = 0; // reset
			return true;
		}
		return false;
		
	  }
}
