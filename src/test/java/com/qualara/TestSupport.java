/*
 * Shared test set-up, used in this order: resetApp clears state, startServer serves a data folder
 * and routes HTTPS through a local tunnel, startApp creates MainActivity, and waitFor runs the
 * main looper until background work shows up. server and proxy are static so that @After methods
 * can stop them. The remaining helpers read list rows and saved histories, append server data and
 * tap keypad keys.
 */
package com.qualara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ads.util.AdManager;
import app.fourd.result.ResultUtils;
import app.stats.StatsFragment;
import app.sweep.SweepFetchTask;
import app.sweep.SweepHelper;
import app.toto.result.TotoUtil;

import com.sun.net.httpserver.HttpServer;
import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.ResultsServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shared set-up: a clean app state (the app keeps its results in statics), a results server
 * stand-in on a data folder, and the app started as a device would start it.
 */
public final class TestSupport {

    /**
     * Only one server runs at a time, because startServer stops the previous one first.
     */
    public static HttpServer server;
    /**
     * The tunnel socket that the HTTPS proxy settings point to.
     */
    public static ServerSocket proxy;

    /** Forgets everything the app keeps in statics, as a fresh process would. */
    public static void resetApp() {
        // Clears the statics that keep loaded results, so a test that starts the app has to fetch
        // or read files again.
        TotoUtil.allResults = null;
        TotoUtil.resultsByDate.clear();
        TotoUtil.jackpotAmount = "";
        TotoUtil.nextJackpotDate = "";
        TotoUtil.selectedNumbers.clear();
        ResultUtils.results = null;
        ResultUtils.resultsByDate.clear();
        SweepHelper.allResults = null;
        SweepHelper.resultsByDate.clear();
        app.toto.result.ResultsFetchTask.lastFetchTime = 0;
        app.fourd.result.ResultsFetchTask.lastFetchTime = 0;
        SweepFetchTask.lastFetchTime = 0;
        // Clearing instance means start() picks up the fragment of the newly created app.
        StatsFragment.instance = null;
        AdManager.pendingCount = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the app's files folder lies under the external storage root.
        File filesDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(filesDir.getParentFile().getParentFile().getParentFile().toPath());
    }

    /** Serves the stand-in's data files from folder; the app's *.example hosts reach it. */
    public static void startServer(File folder) throws Exception {
        stopServer();
        // Port 0 lets the system pick a free port for both the server and the tunnel.
        server = ResultsServer.start(0, folder);
        proxy = ResultsServer.tunnel(0, server.getAddress().getPort());
        HttpsURLConnection.setDefaultSSLSocketFactory(ResultsServer.tls().getSocketFactory());
        proxyTo(proxy.getLocalPort());
    }

    public static void proxyTo(int port) {
        // These are JVM-wide properties, so they stay in force for later tests until changed.
        // proxyTo(1) sends traffic to a port where nothing listens, which makes fetches fail.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    public static void stopServer() {
        // A null server makes a second stop a no-op. The proxy is closed before the server stops
        // with no delay.
        if (server != null) {
            try {
                proxy.close();
            } catch (java.io.IOException e) {
                // already closed
            }
            server.stop(0);
            server = null;
        }
    }

    /** A data folder holding copies of the stand-in's sample files. */
    public static File sampleData() throws Exception {
        // A new temporary folder per call, so appends never touch stubs/data.
        File folder = Files.createTempDirectory("results").toFile();
        for (String name : new String[] {"toto.txt", "4d.txt", "sweep.txt", "jackpot.txt"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(folder, name).toPath());
        }
        return folder;
    }

    public static void append(File folder, String name, String line) throws Exception {
        // With APPEND and no CREATE option the file must already exist. The line is written
        // followed by a line separator.
        Files.write(new File(folder, name).toPath(), List.of(line), StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.APPEND);
    }

    public static ActivityController<MainActivity> startApp() {
        // setup() drives the activity through its start-up lifecycle.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The texts that row shows in the list, visible views only, joined by " | ". */
    public static String rowText(ListView list, int row) {
        StringBuilder line = new StringBuilder();
        AppLauncher.texts(list.getAdapter().getView(row, null, list), line);
        // Non-breaking spaces become plain spaces, so assertions can use ordinary spaces.
        return line.toString().replace('\u00A0', ' ');
    }

    public static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list_view);
    }

    /** The draw lines of a saved .dat history, decoded. */
    public static List<String> savedLines(String name) throws Exception {
        List<String> lines = new java.util.ArrayList<>();
        // Reads from MainActivity.storageDir, so the app must have been started first.
        for (String line : Files.readAllLines(new File(MainActivity.storageDir, name).toPath())) {
            lines.add(app.ads.util.StringHelper.decodeBase64(line));
        }
        return lines;
    }

    /** Taps the keys of a 4D or SWEEP keypad: digits, '<' for the back key, '>' for the space key. */
    public static void tapKeys(android.widget.LinearLayout keyboard, String keys) {
        for (char c : keys.toCharArray()) {
            // '1' to '9' map to 0 to 8, '<' to 9, '0' to 10 and '>' to 11, on a pad of three
            // columns. For example, '0' is column 1 of row 3, and '8' (index 7) is column 1 of row
            // 2.
            int index = c == '<' ? 9 : c == '>' ? 11 : c == '0' ? 10 : c - '1';
            ((android.widget.LinearLayout) keyboard.getChildAt(index / 3)).getChildAt(index % 3).performClick();
        }
    }

    /** Runs the main looper until condition holds (background tasks finish in real time). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Running pending main-looper tasks lets results posted by background tasks reach the
            // UI before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads real time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
