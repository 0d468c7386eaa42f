/*
 * Starts MainActivity against a local server holding sample data and checks its four pager tabs.
 * It also checks two static values set at start-up: the storage folder, which must lie under
 * external storage, and StringHelper.maxWidth, which must equal the screen width.
 */
package com.qualara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import app.ads.util.StringHelper;

import com.qualara.TestSupport;
import com.qualara.sgptoto4d.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The app is reset and the server started before each test, and the server is stopped
        // after it, so every test starts from the same sample data.
        TestSupport.resetApp();
        TestSupport.startServer(TestSupport.sampleData());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void startsWithTheFourTabsAndItsStorage() {
        MainActivity activity = TestSupport.startApp().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"TOTO", "4D", "SWEEP", "STATS"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertNotNull(MainActivity.storageDir);
        assertTrue(MainActivity.storageDir.getAbsolutePath()
                .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, StringHelper.maxWidth);
    }
}
