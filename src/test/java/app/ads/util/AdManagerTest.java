/*
 * Tests the ad counter: small increments add up, reaching ten fires and resets it, and a fetch
 * with new results sends the counter over ten so a toast shows and the interstitial appears after
 * a delay.
 */
package app.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.fourd.result.ResultsFetchTask;
import app.fourd.result.ResultsFragment;
import app.sweep.SweepFragment;
import app.toto.result.TotoResultFragment;

import com.google.android.gms.ads.InterstitialAd;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Robolectric runs the Android code on the JVM, with shadows for toasts and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @After
    public void tearDown() {
        // Runs after every test, so each one starts without a test server.
        TestSupport.stopServer();
    }

    @Test
    public void accumulateFiresAtTenAndDropsTheRest() {
        // The counter is static and outlives tests, so it is zeroed first.
        AdManager.pendingCount = 0;
        assertFalse(AdManager.accumulate(4));
        assertFalse(AdManager.accumulate(4));
        // 4 + 4 = 8 stays below ten; adding 3 reaches 11, which fires and resets the counter to 0,
        // so the extra 1 is not kept.
        assertTrue(AdManager.accumulate(3));
        assertEquals(0, AdManager.pendingCount);
    }

    @Test
    public void fetchesWithNewResultsAddUpUntilAnAdIsShown() throws Exception {
        // Resets the app, serves the sample data and starts the app, in that order, so the first
        // fetches read the served files.
        TestSupport.resetApp();
        File data = TestSupport.sampleData();
        TestSupport.startServer(data);
        TestSupport.startApp();
        // All three tabs must finish their first load before the counter is read.
        TestSupport.waitFor(() -> !TotoResultFragment.instance.refreshing
                && !ResultsFragment.current.refreshing && !SweepFragment.instance.loading);
        // new TOTO and 4D results count 2 each, SWEEP 5
        assertEquals(9, AdManager.pendingCount);
        // Recorded before the refresh, so the check below counts only the new display.
        int shown = InterstitialAd.shownCount;

        // A new draw is added to the served 4D file, so the next fetch finds a new result.
        TestSupport.append(data, "4d.txt", "20261216,1111,2222,3333,"
                + "0001,0002,0003,0004,0005,0006,0007,0008,0009,0010,"
                + "0011,0012,0013,0014,0015,0016,0017,0018,0019,0020");
        // Zeroed before the refresh; the counter reset checked below shows that the click led to a
        // fetch.
        ResultsFetchTask.lastFetchTime = 0;
        ResultsFragment tab = ResultsFragment.current;
        tab.getView().findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> !tab.refreshing);
        // 9 + 2 = 11 reaches ten, so the counter goes back to 0.
        assertEquals(0, AdManager.pendingCount);
        assertTrue(ShadowToast.showedToast("Showing ads. Thanks for your support!!!"));
        // The ad is not shown at once; it appears only after the main looper has idled for 2.5
        // seconds.
        assertEquals(shown, InterstitialAd.shownCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }
}
