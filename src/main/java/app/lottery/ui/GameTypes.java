/*
 * Pager adapter that supplies four tabbed screens, TOTO results, 4D results, sweep and stats, and
 * takes each tab title from gameTypes by position.
 */
package app.lottery.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fourd.result.ResultsFragment;
import app.stats.StatsFragment;
import app.sweep.SweepFragment;
import app.toto.result.TotoResultFragment;

public class GameTypes extends FragmentPagerAdapter
{
    
    public static final String[] gameTypes = {"TOTO","4D","SWEEP","STATS",""};

    public GameTypes(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 to 2 falls through to the stats fragment, which in practice is
        // position 3 because getCount is 4.
        switch (position) {
            case 0: return new TotoResultFragment();
            case 1: return new ResultsFragment();
            case 2: return new SweepFragment();
            default: return new StatsFragment();
        }
    }

    @Override
    public int getCount() {
        // Fixes the page count at four, so only the first four gameTypes entries are used as
        // titles.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gameTypes[position];
    }

}
