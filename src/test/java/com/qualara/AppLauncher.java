package com.qualara;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fourd.result.ResultsFragment;
import app.sweep.SweepFragment;
import app.toto.result.TotoResultFragment;

import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a device would (storage mounted, camera allowed) against the results server
 * stand-in on -Dresults.data (default stubs/data), lets the first fetches finish, prints what
 * each tab shows and saves a screenshot of each under target/screenshots. Not part of the test
 * run: start it with -Dtest=AppLauncher (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.resetApp();
        // The data folder is served directly rather than copied, so the server reads it in place.
        TestSupport.startServer(new File(System.getProperty("results.data", "stubs/data")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = TestSupport.startApp().get();
        TestSupport.waitFor(() -> !TotoResultFragment.instance.refreshing
                && !ResultsFragment.current.refreshing && !SweepFragment.instance.loading);

        ViewPager pager = activity.findViewById(R.id.pager);
        File folder = new File("target/screenshots");
        folder.mkdirs();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Passing false switches pages without smooth scrolling, so the new page is current
            // right away.
            pager.setCurrentItem(i, false);
            // A condition that always holds runs the main looper once, letting the new page settle
            // before it is drawn.
            TestSupport.waitFor(() -> true);
            System.out.println("=== " + pager.getAdapter().getPageTitle(i) + " ===");
            // The fragment list index is taken to match the page index.
            Fragment page = activity.getSupportFragmentManager().getFragments().get(i);
            print(page.getView());
            View screen = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's size, so the screenshot covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File(folder, "tab-" + i + "-" + pager.getAdapter().getPageTitle(i) + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot " + file + ")");
        }
        // the STATS tab's TOTO report draws its chart into storage
        activity.findViewById(R.id.btn_analyze_toto).performClick();
        File chart = new File(folder, "stats-toto.png");
        // REPLACE_EXISTING lets a later run overwrite the chart copied by an earlier one.
        java.nio.file.Files.copy(new File(MainActivity.storageDir, "toto.png").toPath(), chart.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("(STATS chart " + chart + ")");
        TestSupport.stopServer();
    }

    /** Prints the buttons and, row by row, the texts a page's list shows. */
    public static void print(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Every row is built fresh through the adapter, including rows that lie off screen.
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                StringBuilder line = new StringBuilder("  row " + row + ":");
                texts(list.getAdapter().getView(row, null, list), line);
                System.out.println(line);
            }
        } else if (view instanceof Button) {
            // Views that are neither lists, buttons nor view groups, such as plain TextViews, are
            // not printed here.
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void texts(View view, StringBuilder line) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A non-empty TextView, which includes a Button, adds its text with newlines flattened to
        // spaces. An empty TextView adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
