/*
 * Sets up the start screen: it records the storage folder and screen width, then fills a pager
 * with one page per game type.
 */
package com.qualara.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads.util.StringHelper;
import app.lottery.ui.GameTypes;

import com.qualara.sgptoto4d.R;

import java.io.File;

/**
 * The start screen: one tab per game type, each page a fragment from GameTypes.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Static, so other classes reach the same folder once onCreate has run.
     */
    public static File storageDir;
    public static String tag = "TOTO4D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The results files and the stats chart live here, under external storage.
        storageDir = getExternalFilesDir(null);
        // Set before the layout is inflated, so the pages already see the screen width when they
        // are built.
        StringHelper.maxWidth = getResources().getDisplayMetrics().widthPixels;

        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // Keep every page alive, so each tab loads its results on start.
        pager.setOffscreenPageLimit(GameTypes.gameTypes.length - 1);
        pager.setAdapter(new GameTypes(getSupportFragmentManager()));
    }
}
