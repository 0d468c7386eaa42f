/*
 * Part of the chart stand-in: scatter chart data.
 */
package b.b.a.a.e;

import java.util.List;

public class k extends f_2 {
    public k(List<String> xValues, List<l> sets) {
        super(xValues, sets);
    }
}
