/*
 * Builds frequency statistics over past 4D and TOTO draws and shows them as generated HTML in a
 * WebView, with a scatter chart for TOTO. onCreateView inflates the layout, reloads any page kept
 * in html, adds the chart, fills the draw-count spinner and wires three buttons. Each button
 * handler tallies the first topCount results into a HashMap, ranks the tallies with groupByCount,
 * shades cells with interpolate, and then stores the page in html and the count in the static
 * lastCount before loading it. pickUnique, addRandomCombo and randomInRange share the fragment's
 * random to build quick picks, and clearStats empties the page.
 */
package app.stats;

import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fourd.result.FourDResult;
import app.fourd.result.ResultUtils;
import app.toto.result.TotoEntry;
import app.toto.result.TotoUtil;
import app.ads.util.AdManager;
import app.ads.util.StringHelper;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;

import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class StatsFragment extends Fragment {

    /**
     * Single generator behind randomInRange, and through it pickUnique and addRandomCombo, for all
     * quick picks.
     */
    public Random random = new Random();
    /**
     * Last generated page; onCreateView reloads it when the view is recreated, and clearStats
     * empties it.
     */
    public String html = "";
    /**
     * Static, so the chosen draw count outlives this fragment instance; each button handler
     * overwrites it with the count it actually used.
     */
    public static String lastCount = "10";
    public static StatsFragment instance = null;
    public WebView webView = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Publishes the current fragment in the static field on each view creation.
        instance = StatsFragment.this;
        View view = layoutInflater.inflate(R.layout.fragment_stats, viewGroup, false);
        webView = (WebView)view.findViewById(R.id.wv_stats);
        // Restores the previous page so a recreated view does not come back blank.
        if (html.length()>0){
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        }
        LinearLayout layoutStats = (LinearLayout) view.findViewById(R.id.layout_Stats);
        // Chart is sized from StringHelper.maxWidth: 20 less wide and three quarters of that width
        // high.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(StringHelper.maxWidth - 20, StringHelper.maxWidth / 4 * 3);
        final ScatterChart chartView = new ScatterChart(getActivity());
        chartView.setLayoutParams(params);
        layoutStats.addView(chartView);

        final Spinner spinner = (Spinner)view.findViewById(R.id.spinner_analyze);
        // Evaluates to 1564, the larger constant, and is the number of spinner entries.
        int historyLimit = Math.max(1042, 1564);
        Integer[] spinnerData = new Integer[historyLimit];
        // Spinner item at index i shows i+1, so position p means p+1 draws.
        for(int i=0; i<spinnerData.length; i++){
            spinnerData[i] = i+1;
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spinnerData);
        spinner.setAdapter(arrayAdapter);
        try{
            // When the saved count exceeds the limit, it is clamped and historyLimit keeps 1564,
            // selecting the last item. Otherwise the selection becomes lastInt-1: for "10", index
            // 9. A non-numeric value is swallowed and the default selection stays.
            int lastInt = Integer.parseInt(lastCount);
            if (lastInt>historyLimit){
                lastCount = String.valueOf(historyLimit);
            } else
                historyLimit = lastInt;
            spinner.setSelection(historyLimit-1);
        }catch(Exception e2){}

        Button btn4d = (Button)view.findViewById(R.id.btn_analyze_4d);
        btn4d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Caps the requested count at the number of available results: position 49 asks
                // for 50 draws, but with 30 results topCount is 30.
                int topCount = Math.min(spinner.getSelectedItemPosition()+1, ResultUtils.getResults().size());
                lastCount = String.valueOf(topCount);
                int fontPxBig, fontPxSmall;
                // These are HTML font size steps; wide screens get one step larger.
                if(StringHelper.maxWidth >= 600){
                    fontPxBig = 7; fontPxSmall = 6;
                }else{
                    fontPxBig = 6; fontPxSmall = 5;
                }
                StringBuilder html1 = new StringBuilder();
                html1.append("<html><body>");
                html1.append("<table width=100%>");

                ResultUtils.getResults();
                Map<String, Integer> map = new HashMap<>();
                Vector<String> tmp;
                // Tallies every prize string of the first topCount draws into map, keyed by the
                // prize string: first, second, third, starters and consolations.
                for(int i=0; i<Math.min(topCount, ResultUtils.results.size()); i++){
                    FourDResult result = ResultUtils.results.get(i);
                    StringHelper.incrementCount(map, result.firstPrize);
                    StringHelper.incrementCount(map, result.secondPrize);
                    StringHelper.incrementCount(map, result.thirdPrize);
                    tmp = result.starterPrizes;
                    for(int j=0; j<tmp.size(); j++){
                        StringHelper.incrementCount(map, tmp.get(j));
                    }
                    tmp = result.consolationPrizes;
                    for(int j=0; j<tmp.size(); j++){
                        StringHelper.incrementCount(map, tmp.get(j));
                    }
                }

                // count is indexed [digit][position], so rows are digits 0 to 9 and columns the
                // four positions; min and rangeValue hold each column's lowest count and spread
                // for shading.
                int[][] count = new int[10][4];
                int[] min = new int[4];
                int[] rangeValue = new int[4];
                Vector<Vector<String>> rankedDigits = new Vector<>();
                try{ // start of top 10 numbers
                    for (String key : map.keySet()) {
                        int value = map.get(key);
                        // Only four-digit keys are counted per position; any other prize value
                        // is left out of the digit counts.
                        if (!key.matches("[0-9]{4}")) continue;
                        for (int i = 0; i < 4; i++) {
                            // A key "3071" seen twice adds 2 to count[3][0], count[0][1],
                            // count[7][2] and count[1][3].
                            count[Integer.parseInt(key.substring(i, i + 1))][i] += value;
                        }
                    }
                    // find top 10 in the count and add to Vector
                    for(int i=0; i<4; i++){
                        Vector<String> v = new Vector<String>();
                        rankedDigits.add(v);
                        int minValue = Integer.MAX_VALUE;
                        int maxValue = Integer.MIN_VALUE;
                        for(int j=0; j<10; j++){
                            int num = count[j][i];
                            if (num < minValue)
                                minValue = num;
                            if (num > maxValue)
                                maxValue = num;
                            // Encodes count then digit in one string: count 12 for digit 7 gives
                            // "00127". The reverse string sort then orders by count and breaks
                            // ties by digit, both descending, and the last character recovers the
                            // digit. Zero padding keeps string order equal to numeric order for
                            // counts under 10000.
                            v.add(String.format("%04d", num) + j);
                        }
                        min[i] = minValue;
                        // A zero spread, when all ten digits share a count, makes interpolate
                        // compute 0f/0f; the NaN casts to 0, so every cell in that column gets the
                        // dark end colour.
                        rangeValue[i] = (maxValue - minValue);
                        Collections.sort(v, Collections.reverseOrder());
                    }

                    html1.append("<tr><td colspan=2 bgcolor=#1569c7 align=center><font size=")
                            .append(fontPxBig).append(" color=#ffffff>QuickPick 4D</font></td></tr>");

                    html1.append("<tr><td colspan=2 align=center><font size=")
                            .append(fontPxBig).append(" color=#1569c7>");
                    Vector<Vector<Integer>> rareDigits = new Vector<>();
                    Vector<Vector<Integer>> commonDigits = new Vector<>();
                    int num;
                    for(int k=0; k<4; k++){
                        Vector<Integer> v = new Vector<Integer>();
                        rareDigits.add(v);
                        Vector<Integer> v2 = new Vector<Integer>();
                        commonDigits.add(v2);
                        // Groups digits by frequency in an ascending TreeMap; digits with equal
                        // frequency stay in ascending order because they are added 0 to 9.
                        TreeMap<Integer, Vector<Integer>> m = new TreeMap<>();
                        for (num = 0; num < 10; num++) {
                            int freq = count[num][k];
                            Vector<Integer> vec = m.get(freq);
                            if (vec==null) {
                                m.put(freq,vec = new Vector<>());
                            }
                            vec.add(num);
                        }
                        num = 0;
                        Iterator it = m.keySet().iterator();
                        while(it.hasNext()){
                            int key = (Integer)it.next();
                            Vector<Integer> vec = m.get(key);
                            Enumeration<Integer> en = vec.elements();
                            while (en.hasMoreElements()){
                                num++;
                                int value = en.nextElement();
                                // Ranks 1 to 4 (the four least frequent digits) go to
                                // rareDigits and ranks 6 to 10 (the five most frequent) go to
                                // commonDigits; rank 5 goes to neither.
                                if (num <= 4)
                                    v.add(value);
                                else if (num >= 6)
                                    v2.add(value);
                            }
                        }
                    }
                    Vector<String> vec = new Vector<String>();
                    // First quick pick is a plain random four-digit number, zero padded.
                    vec.add(String.format("%04d", random.nextInt(10000)));
                    Vector<String> topAndRandom = new Vector<String>();
                    topAndRandom.addAll(vec);
                    topAndRandom.addAll(map.keySet());
                    // Second pick takes one of the four rarest digits for each position and the
                    // third takes one of the five most common. Each is checked only against vec
                    // and is dropped if pickUnique returns null after ten collisions.
                    String rndNum = pickUnique(StatsFragment.this, rareDigits, vec);
                    if (rndNum != null) {
                        topAndRandom.add(rndNum);
                        vec.add(rndNum);
                    }
                    rndNum = pickUnique(StatsFragment.this, commonDigits, vec);
                    if (rndNum != null)
                        vec.add(rndNum);
                    // Up to three numbers are shown in one line, separated by non-breaking spaces.
                    html1.append(join(vec, " &nbsp;&nbsp;"));
                    html1.append("</font><br><br>");
                    html1.append("<td></tr>");
                }catch(Exception ex){ex.printStackTrace();}

                html1.append("<tr><td colspan=2 bgcolor=#1569c7 align=center><font size=")
                        .append(fontPxBig).append(" color=#ffffff>4D last ").append(topCount)
                        .append(" draws</font></td></tr>");

                // Two grids sit side by side: the left lists digits 0 to 9 in each column, and the
                // right lists each column's digits ranked from most to least frequent.
                html1.append("<tr><td colspan=2><table width=100% border=0><tr><td align=center><table cellspacing=2 cellpadding=2>");
                // ----------- left top
                for(int row=0; row<10; row++){
                    html1.append("<tr>");
                    for(int col=0; col<4; col++){
                        // value runs from 0 to the column spread. With spread 40 and value 20, red
                        // is 43 + (int)(0.5 * 186) = 136. Red never drops below 43, so toHexString
                        // always yields six hex digits for the bgcolor.
                        int value = count[row][col] - min[col];
                        int rgb = (interpolate(229, 43, value, rangeValue[col]) << 16
                                    | interpolate(228, 27, value, rangeValue[col]) << 8
                                    | interpolate(226, 23, value, rangeValue[col])); // from grey (229, 228, 226) to dark (43, 27, 23)
                        html1.append("<td align=center bgcolor=#").append(Integer.toHexString(rgb)).append("><font size=")
                                .append(fontPxSmall).append(" color=#ffffff>").append(row).append("</font></td>");
                    }
                    html1.append("</tr>");
                }
                html1.append("</table></td><td align=center><table cellspacing=2 cellpadding=2>");
                // ----------- right top
                for(int row=0; row<10; row++){
                    html1.append("<tr>");
                    for(int col=0; col<4; col++){
                        // The last character of the ranked string is the digit; its count is read
                        // back from count rather than parsed from the prefix.
                        int value = count[Integer.parseInt(rankedDigits.get(col).get(row).substring(rankedDigits.get(col).get(row).length()-1))][col] - min[col];
                        int rgb = (interpolate(229, 43, value, rangeValue[col]) << 16
                                    | interpolate(228, 27, value, rangeValue[col]) << 8
                                    | interpolate(226, 23, value, rangeValue[col]));
                        html1.append("<td align=center bgcolor=#").append(Integer.toHexString(rgb)).append("><font size=")
                                .append(fontPxSmall).append(" color=#ffffff>")
                                .append(Integer.parseInt(rankedDigits.get(col).get(row).substring(rankedDigits.get(col).get(row).length()-1))).append("</font></td>");
                    }
                    html1.append("</tr>");
                }
                html1.append("</table></td></tr></table></td></tr>");
                html1.append("<tr><td colspan=2 align=center><i>*More frequent numbers are in bolder color</i></td></tr>");
                html1.append("<tr><td bgcolor=#837E7C><b><font size=").append(fontPxSmall)
                        .append(" color=#ffffff>Count</font></b></td><td bgcolor=#837E7C align=center><b><font size=")
                        .append(fontPxSmall).append(" color=#ffffff>Numbers</font></b></td></tr>");

                // table for number distribution based on count
                int rowIndex = 0;
                // groupByCount returns a descending TreeMap, so rows go from the most repeated
                // count down. Each row lists the prize strings with that count, sorted as strings.
                Map<Integer, Vector<String>> m = groupByCount(map);
                Set<Integer> counts = m.keySet(); // desc order
                for(Integer occurrences : counts){
                    rowIndex++;
                    if (rowIndex%2==0)
                        html1.append("<tr bgcolor=#E5E4E2>");
                    else
                        html1.append("<tr>");
                    html1.append("<td align=center><font size=").append(fontPxSmall).append(">&nbsp;").append(occurrences).append("&nbsp;</font></td>");
                    Vector<String> vec = m.get(occurrences);
                    Collections.sort(vec);
                    html1.append("<td><font size=").append(fontPxSmall).append(">").append(joinHtml(vec)).append("</font></td>");
                    html1.append("</tr>");
                }
                html1.append("</table>");

                html1.append("</body></html>");
                html = html1.toString();
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                if(AdManager.accumulate(1)) AdManager.showAd(getActivity(), "ca-app-pub-0000000000000000/0000000000");
            }
        });
        
        Button btnTOTO = (Button)view.findViewById(R.id.btn_analyze_toto);
        btnTOTO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capping as the 4D handler, against the TOTO result list.
                int topCount = Math.min(spinner.getSelectedItemPosition()+1, TotoUtil.getResults().size());
                lastCount = String.valueOf(topCount);
                ArrayList<String> xAxis = new ArrayList<String>();
                List<TotoEntry> totoList = TotoUtil.getResults();
                ArrayList<ScatterDataSet> chartData = new ArrayList<ScatterDataSet>();
                // set up 6 series, one per number position
                ArrayList<ArrayList<Entry>> positionList = new ArrayList<ArrayList<Entry>>();
                for(int i=0;i<6;i++)positionList.add(new ArrayList<Entry>());
                ArrayList<Entry> bonusList = new ArrayList<Entry>();
                for (int i2 = 0; i2 < topCount; i2++) {
                    // Walks the first topCount entries backwards: index topCount-1 is plotted at x
                    // 0 and index 0 at the last x position, with the first five characters of its
                    // drawDate as the x label.
                    TotoEntry totoEntry = totoList.get(topCount-i2-1); // reversed order
                    xAxis.add(totoEntry.drawDate.substring(0,5));
                    Vector<String> numVec = totoEntry.numbers;
                    for(int j=0; j<numVec.size();j++){
                        // Entry takes the drawn number as the y value and i2 as the x index.
                        positionList.get(j).add(new Entry(Integer.parseInt(numVec.get(j)), i2));
                    }
                    bonusList.add(new Entry(Integer.parseInt(totoEntry.bonusNumber), i2));
                }
                // All six position series share ColorTemplate.COLORS[0] circles, so on the chart
                // only the bonus series, with COLORS[1] triangles, stands apart.
                for(int k=0; k<positionList.size();k++){
                    ArrayList<Entry> list = positionList.get(k);
                    ScatterDataSet chartDataSet = new ScatterDataSet(list, k+"");
                    chartDataSet.scatterShape = ScatterChart.ScatterShape.CIRCLE;
                    // Smaller markers on narrow screens.
                    if(StringHelper.maxWidth < 600)
                        chartDataSet.scatterShapeSize = Utils.convertDpToPixel(3f);
                    int color = ColorTemplate.COLORS[0];
                    ArrayList<Integer> colors = new ArrayList<Integer>();
                    chartDataSet.colors = colors;
                    colors.add(color);
                    chartData.add(chartDataSet);
                }
                ScatterDataSet chartDataSet = new ScatterDataSet(bonusList, "Add");
                chartDataSet.scatterShape = ScatterChart.ScatterShape.TRIANGLE;
                if(StringHelper.maxWidth < 600)
                    chartDataSet.scatterShapeSize = Utils.convertDpToPixel(3f);
                int color = ColorTemplate.COLORS[1];
                ArrayList<Integer> colors = new ArrayList<Integer>();
                chartDataSet.colors = colors;
                colors.add(color);
                chartData.add(chartDataSet);
                ChartData data = new ScatterData(xAxis, chartData);
                // Value labels are turned off for every data set so the points are not cluttered
                // with numbers.
                Iterator iterator = data.dataSets.iterator();
                while (iterator.hasNext()){
                    ((DataSet) iterator.next()).drawValues = false;
                }
                chartView.setData(data);
                chartView.getLegend().enabled = false;
                YAxis axisLeft = chartView.getAxisLeft();
                // The y axis is fixed to 1 through 49, the same number range the counting below
                // fills in.
                axisLeft.axisMinimum = 1f;
                axisLeft.axisMaximum = 49f;
                if(StringHelper.maxWidth < 600){
                    axisLeft.setAxisLineWidth(1f);
                    chartView.getXAxis().setAxisLineWidth(1f);
                }
                chartView.getAxisRight().enabled = false;
                chartView.setDescription(""); // hide label
                chartView.invalidate();
                try{
                    String filename = "toto";
                    // Saves the chart under storageDir, converted to a path relative to external
                    // storage. The HTML below loads toto.png from storageDir, so the chart must
                    // have its data set before this call. Failures are only printed.
                    chartView.saveToPath(filename, MainActivity.storageDir.getAbsolutePath()
                            .replace( Environment.getExternalStorageDirectory().getAbsolutePath().toString(), "") );
                }catch(Exception e){e.printStackTrace();};

                int fontPxBig, fontPxSmall;
                if(StringHelper.maxWidth >= 600){
                    fontPxBig = 7; fontPxSmall = 6;
                }else{
                    fontPxBig = 6; fontPxSmall = 5;
                }
                StringBuilder html1 = new StringBuilder();
                html1.append("<html><body>");
                html1.append("<table width=100%>");

                TotoUtil.getResults();
                Map<String, Integer> map = new HashMap<>();
                // Counts each main number and the bonus number of the first topCount draws.
                for(int i=0; i<Math.min(topCount, TotoUtil.allResults.size()); i++){
                    TotoEntry result = TotoUtil.allResults.get(i);
                    Vector<String> tmp = result.numbers;
                    for(int j=0; j<tmp.size(); j++){
                        StringHelper.incrementCount(map, tmp.get(j));
                    }
                    StringHelper.incrementCount(map, result.bonusNumber);
                }
                // Adds every two-digit number 01 to 49 with a zero count, so never-drawn numbers
                // still get a grid cell and a count row and pull min down to 0.
                for(int k=1; k<=49; k++){
                    String num = String.format("%02d", k);
                    if (!map.containsKey(num))
                        map.put(num, 0);
                }

                try{ // start of top 10 numbers
                    html1.append("<tr><td colspan=2 bgcolor=#990012 align=center><font size=")
                            .append(fontPxBig).append(" color=#ffffff>QuickPick TOTO</font></td></tr>");

                    Vector<String> allNumbers = new Vector<String>();
                    // Pool of all 49 numbers in "%02d" form, the same format as the map keys.
                    for(int p=1; p<=49; p++){
                        allNumbers.add(String.format("%02d", p));
                    }
                    Vector<String> all6 = new Vector<String>();
                    Vector<String> all7 = new Vector<String>();
                    Vector<String> all8 = new Vector<String>();
                    // One random 6, 7 and 8 number combination from the full pool, each sorted and
                    // joined by non-breaking spaces.
                    addRandomCombo(StatsFragment.this, allNumbers, 6, all6);
                    addRandomCombo(StatsFragment.this, allNumbers, 7, all7);
                    addRandomCombo(StatsFragment.this, allNumbers, 8, all8);

                    // Numbers drawn at least once in the selected draws. A combo from them is
                    // added only when the pool is larger than the combo size, so it can differ
                    // from the pool itself.
                    Vector<String> freqNumbers = new Vector<String>();
                    for(String freq : map.keySet()){
                        if (map.get(freq) > 0)
                            freqNumbers.add(freq);
                    }
                    if (freqNumbers.size()>6)
                        addRandomCombo(StatsFragment.this, freqNumbers, 6, all6);
                    if (freqNumbers.size()>7)
                        addRandomCombo(StatsFragment.this, freqNumbers, 7, all7);
                    if (freqNumbers.size()>8)
                        addRandomCombo(StatsFragment.this, freqNumbers, 8, all8);

                    // count runs across all three lists so row shading alternates through them;
                    // odd rows get the grey background.
                    int count=0;
                    for(String num : all6){
                        html1.append("<tr><td colspan=2 align=center")
                                .append(++count%2==0?"":" bgcolor=#E5E4E2").append("><font size=")
                                .append(fontPxSmall).append(" color=#990012>")
                                .append(num).append("</font><br>");
                        html1.append("<td></tr>");
                    }
                    for(String num : all7){
                        html1.append("<tr><td colspan=2 align=center")
                                .append(++count%2==0?"":" bgcolor=#E5E4E2").append("><font size=")
                                .append(fontPxSmall).append(" color=#990012>")
                                .append(num).append("</font><br>");
                        html1.append("<td></tr>");
                    }
                    for(String num : all8){
                        html1.append("<tr><td colspan=2 align=center")
                                .append(++count%2==0?"":" bgcolor=#E5E4E2").append("><font size=")
                                .append(fontPxSmall).append(" color=#990012>")
                                .append(num).append("</font><br>");
                        html1.append("<td></tr>");
                    }
                }catch(Exception ex){ex.printStackTrace();}

                // chart image for all draws
                html1.append("<tr><td colspan=2 bgcolor=#990012 align=center><font size=")
                        .append(fontPxBig).append(" color=#ffffff>TOTO last ").append(topCount)
                        .append(" draws</font></td></tr>");

                try{
                    html1.append("<tr><td colspan=2 align=center><img src='file://").append(MainActivity.storageDir.getAbsolutePath());
                    // The timestamp query gives each render a distinct image URL, so the freshly
                    // saved chart is loaded in place of an earlier copy.
                    html1.append("/toto.png?cache=" + System.currentTimeMillis()).append("'></td></tr>");
                }catch(Exception e){e.printStackTrace();};

                // min and max span every key, including the zero-filled ones, and set the colour
                // scale.
                int min=Integer.MAX_VALUE, max=Integer.MIN_VALUE;
                for(String key : map.keySet()){
                    int num = map.get(key);
                    if (num < min)
                        min = num;
                    if(num > max)
                        max = num;
                }
                int rangeValue = max - min;
                html1.append("<tr><td colspan=2 align=center><table cellspacing=2 cellpadding=2>");
                // ----------- left top
                for(int row=0; row<5; row++){
                    html1.append("<tr>");
                    for(int col=1; col<=10; col++){
                        int n = row*10+col;
                        if(n>49)
                            continue;
                        String num = String.format("%02d", n);
                        // Grey at the lowest count, darkening toward 43, 27, 23 at the highest,
                        // the same scale as the 4D grids.
                        int value = (map.containsKey(num)?map.get(num):0) - min;
                        int rgb = (interpolate(229, 43, value, rangeValue) << 16
                                            | interpolate(228, 27, value, rangeValue) << 8
                                            | interpolate(226, 23, value, rangeValue));
                        html1.append("<td align=center bgcolor=#").append(Integer.toHexString(rgb)).append("><font size=")
                                .append(fontPxSmall).append(" color=#ffffff>")
                                .append(num).append("</font></td>");
                    }
                    html1.append("</tr>");
                }
                html1.append("</table></td></tr>");
                html1.append("<tr><td colspan=2 align=center><i>*More frequent numbers are in bolder color</i></td></tr>");
                html1.append("<tr><td bgcolor=#837E7C><b><font size=").append(fontPxSmall)
                        .append(" color=#ffffff>Count</font></b></td><td bgcolor=#837E7C align=center><b><font size=")
                        .append(fontPxSmall).append(" color=#ffffff>Numbers</font></b></td></tr>");

                // table for number distribution based on count
                int count = 0;
                // Count table as in the 4D handler, one row per distinct count in descending
                // order.
                Map<Integer, Vector<String>> m = groupByCount(map);
                Set<Integer> counts = m.keySet(); // desc order
                for(Integer occurrences : counts){
                    count++;
                    if (count%2==0)
                        html1.append("<tr bgcolor=#E5E4E2>");
                    else
                        html1.append("<tr>");
                    html1.append("<td align=center><font size=").append(fontPxSmall).append(">&nbsp;").append(occurrences).append("&nbsp;</font></td>");
                    Vector<String> vec = m.get(occurrences);
                    Collections.sort(vec);
                    html1.append("<td><font size=").append(fontPxSmall).append(">").append(joinHtml(vec)).append("</font></td>");
                    html1.append("</tr>");
                }
                html1.append("</table>");

                html1.append("</body></html>");
                html = html1.toString();
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                if(AdManager.accumulate(1)) AdManager.showAd(getActivity(), "ca-app-pub-0000000000000000/0000000000");
            }
        });

        Button btnTOTOtriplets = (Button)view.findViewById(R.id.btn_analyze_toto_triplets);
        btnTOTOtriplets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int topCount = Math.min(spinner.getSelectedItemPosition()+1, TotoUtil.getResults().size());
                lastCount = String.valueOf(topCount);
                int fontPxBig, fontPxSmall;
                if(StringHelper.maxWidth >= 600){
                    fontPxBig = 7; fontPxSmall = 6;
                }else{
                    fontPxBig = 6; fontPxSmall = 5;
                }
                StringBuilder html1 = new StringBuilder();
                html1.append("<html><body>");
                html1.append("<table width=100%>");

                TotoUtil.getResults();
                Map<String, Integer> map = new HashMap<>();
                for(int i=0; i<Math.min(topCount, TotoUtil.allResults.size()); i++){
                    TotoEntry result = TotoUtil.allResults.get(i);
                    // Copies the numbers so adding the bonus leaves the draw's own vector
                    // unchanged. Two-digit strings sort numerically, so each triplet key has its
                    // numbers in ascending order.
                    Vector<String> tmp = new Vector<String>(result.numbers);
                    tmp.add(result.bonusNumber);
                    Collections.sort(tmp);
                    // Counts every 3-number subset of the seven values, C(7,3) = 35 per draw,
                    // keyed by the numbers joined with non-breaking spaces.
                    for(int x=0; x<tmp.size()-2; x++){
                        for(int y=x+1; y<tmp.size()-1; y++){
                            for(int z=y+1; z<tmp.size(); z++){
                                StringHelper.incrementCount(map, tmp.get(x)+"&nbsp;&nbsp;"+tmp.get(y)+"&nbsp;&nbsp;"
                                        +tmp.get(z));
                            }
                        }
                    }
                }

                // table for triplet distribution based on count
                html1.append("<tr><td colspan=2 bgcolor=#990012 align=center><font size=")
                        .append(fontPxBig).append(" color=#ffffff>TOTO last ").append(topCount)
                        .append(" draws</font></td></tr>");

                // Column order here is triplet first, then count.
                html1.append("<tr><td bgcolor=#837E7C align=center><b><font size=").append(fontPxSmall)
                        .append(" color=#ffffff>Triplets</font></b></td><td bgcolor=#837E7C align=center><b><font size=")
                        .append(fontPxSmall).append(" color=#ffffff>Count</font></b></td></tr>");

                int count = 0;
                Map<Integer, Vector<String>> m = groupByCount(map);
                Set<Integer> counts = m.keySet(); // desc order
                for(Integer occurrences : counts){
                    // Triplets seen only once are hidden when there are more than two distinct
                    // counts. With a single draw, all 35 triplets share count 1, m has one key,
                    // and they are all listed.
                    if (m.size()>2 && occurrences.intValue()<2){
                        continue;
                    }
                    Vector<String> vec = m.get(occurrences);
                    Collections.sort(vec);
                    for(String str : vec){
                        count++;
                        if (count%2==0)
                            html1.append("<tr bgcolor=#E5E4E2>");
                        else
                            html1.append("<tr>");
                        html1.append("<td align=center><font size=").append(fontPxSmall).append(">&nbsp;").append(str).append("&nbsp;</font></td>");
                        html1.append("<td align=center><font size=").append(fontPxSmall).append(">").append(occurrences).append("</font></td>");
                        html1.append("</tr>");
                    }
                }
                html1.append("</table>");

                html1.append("</body></html>");
                html = html1.toString();
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                if(AdManager.accumulate(1)) AdManager.showAd(getActivity(), "ca-app-pub-0000000000000000/0000000000");
            }
        });

        // Wide screens get larger button and label text.
        if(StringHelper.maxWidth >= 600){
            btn4d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            btnTOTO.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            btnTOTOtriplets.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            ((TextView)view.findViewById(R.id.tv_analyze)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView)view.findViewById(R.id.tv_draws)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        return view;
    }

    /**
     * Puts sep only between elements; an empty vector gives an empty string.
     */
    public static String join(Vector<String> vec, String sep){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<vec.size(); i++){
            if(i>0)
                sb.append(sep);
            sb.append(vec.get(i));
        }
        return sb.toString();
    }

    /**
     * Puts the spacing before every element, the first included, so the cell text starts indented.
     */
    public static String joinHtml(Vector vector) {
        StringBuilder html = new StringBuilder();
        for(int k = 0; k < vector.size(); k++){
            html.append(" &nbsp;&nbsp;").append((String)vector.get(k));
        }
        return html.toString();
    }

    /**
     * Does nothing before the view exists. Emptying html keeps a recreated view from reloading the
     * old page.
     */
    public void clearStats(){
        if(webView != null){
            html = "";
            webView.loadUrl("about:blank");
        }
    }

    // builds a number from one random pick per position, up to 10 tries to avoid duplicates
    public static String pickUnique(StatsFragment fragment, Vector digitsPerPosition, Vector existingList) {
        for(int j=0; j<10; j++){
            String number = "";
            for(int k=0; k<digitsPerPosition.size(); k++){
                Vector v = (Vector) digitsPerPosition.get(k);
                number += v.get(fragment.randomInRange(0, v.size()-1));
            }
            if (!existingList.contains(number)){
                return number;
            }
        }
        return null;
    }

    /**
     * Inverts a count map into a descending TreeMap of count to keys. For {"1234":3, "5678":1,
     * "0000":3} it gives {3:[1234, 0000], 1:[5678]}, with keys within a count in the input map's
     * iteration order. The add sits in the loop update, so it runs after vec is set.
     */
    public static Map groupByCount(Map map) {
        Map<Integer, Vector<String>> m = new TreeMap<>(Collections.reverseOrder());
        String key;
        int num;
        Vector<String> vec;
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); vec.add(key))
        {
            key = (String)iterator.next();
            num = ((Integer)map.get(key)).intValue();
            vec = m.get(num);
            if(vec == null)
                m.put(num, vec = new Vector<>());
        }
        return m;
    }

    /**
     * Both ends are inclusive: (0, 9) calls nextInt(10) and yields 0 to 9. max below min throws
     * from nextInt.
     */
    public final int randomInRange(int min, int max){
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Moves linearly from start at value 0 to end at value range. For a falling channel,
     * interpolate(229, 43, 20, 40) gives 43 + (int)(0.5 * 186) = 136.
     */
    public static int interpolate(int start, int end, int value, float range) {
        if (start < end)
            return (int) (value / range * (end - start)) + start;
        else
            return end + (int) ((1f - value / range) * (start - end));
    }

    /**
     * Appends one new sorted combo of size entries from allList to list, retrying up to ten times
     * when the joined string is already present. If all ten tries repeat, nothing is added.
     */
    public static void addRandomCombo(StatsFragment fragment, Vector<String> allList, int size, Vector<String> list){
        for(int i2=0; i2<10; i2++) {
            Vector<String> picks;
            // When size covers the whole pool, the pool itself is used in its existing order
            // without shuffling.
            if (size>=allList.size()){
                picks = allList;
            }else{
                picks = new Vector<String>();
                for(int j=0; j<size; j++){
                    String num = allList.get(fragment.randomInRange(0, allList.size()-1));
                    if(picks.contains(num)){
                        // Redraws on a repeated pick, so picks holds size distinct entries,
                        // sampled without replacement.
                        j--;
                    }else{
                        picks.add(num);
                    }
                }
                Collections.sort(picks);
            }
            String num = join(picks, "&nbsp;&nbsp;");
            if(!list.contains(num)){
                list.add(num);
                break;
            }
        }
    }

}
