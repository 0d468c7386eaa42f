package app.lottery.ui;

import a.j.a.j;
import a.j.a.q;

public class GameTypes extends q
{
    
    /**
     * Public and static: one shared array, and its entries can still be changed.
     */
    public static final String[] gameTypes = {"TOTO","4D","SWEEP","STATS",""};

    public GameTypes(j fm) {
        super(fm);
    }

}
