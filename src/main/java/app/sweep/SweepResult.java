/*
 * Holds one draw's prize numbers and section labels, plus static display settings that
 * SweepResultAdapter.getView reads each time it binds a row.
 */
package app.sweep;

import java.util.Vector;

public class SweepResult {
    public static boolean defaultVisible = true;
    /**
     * Static, so one setting applies to every row at once; getView reads these sizes as sp values,
     * and the highlight switch, on each bind.
     */
    public static float titleTextSize = 17;
    public static float prizeTextSize = 30;
    public static float smallPrizeTextSize = 24;
    public static boolean highlightEnabled = false;

    /**
     * Empty-string and empty-list defaults let SweepFilter and the adapter call equals and
     * contains on any field without null checks.
     */
    public String firstPrizeNumber = "";
    public String firstPrizeLabel = "";
    public String secondPrizeNumber = "";
    public String secondPrizeLabel = "";
    public String thirdPrizeNumber = "";
    public String thirdPrizeLabel = "";
    public Vector<String> jackpotPrizes = new Vector<>();
    public String jackpotLabel = "";
    public Vector<String> luckyPrizes = new Vector<>();
    public String luckyLabel = "";
    public Vector<String> giftPrizes = new Vector<>();
    public String giftLabel = "";
    public Vector<String> consolationPrizes = new Vector<>();
    public String consolationLabel = "";
    public Vector<String> participationPrizes = new Vector<>();
    public String participationLabel = "";
    public Vector<String> delight2dPrizes = new Vector<>();
    public String delight2dLabel = "";
    public String drawDate = "";

    public SweepResult(String drawDate) {
        this.drawDate = drawDate;
    }
}
