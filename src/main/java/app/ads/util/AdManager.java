package app.ads.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import b.c.b.b.a.b_2;
import b.c.b.b.a.d_2;
import b.c.b.b.a.j;

public class AdManager
{
    public static int pendingCount = 0;
    public static void showAd(final Activity activity, String adUnitId)
      {
		try
		{
		      // Two fixed entries are added to the builder's list before the request is built.
		      d_2.a_2 builder = new d_2.a_2();
		      builder.a.d.add("DF95AC040547748A8CCF1A2E2B0D771A");
		      builder.a.d.add("C81A345541990FA63FBD0EB5207082FB");
		      d_2 adRequest = new d_2(builder, null);
		
		      final j interstitial = new j(activity);
		      interstitial.c(adUnitId);
		      interstitial.b(new b_2() {
		          @Override
		          public void e() {
		        	  Toast.makeText(activity, "Showing ads. Thanks for your support!!!", 
		        			  Toast.LENGTH_SHORT).show();
		        	  final Handler handler = new Handler();
		        	  // Waits 2.5 seconds after the e callback so the toast shows before e is
		        	  // called.
		        	  handler.postDelayed(new Runnable() {
		        	  @Override
		        	  public void run() {
		        		  interstitial.e();
		        	    }
		        	  }, 2500);
		          }
		      });
		      interstitial.a(adRequest);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
      }
	  /**
	   * Synchronized so concurrent callers cannot lose an update. Anything past 10 is dropped on
	   * reset, so 4, 4, 3 returns true on the third call and leaves 0, not 1.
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
