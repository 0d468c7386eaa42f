/*
 * Part of the chart stand-in: the chart's data, x labels and the point sets (m).
 */
package b.b.a.a.e;

import java.util.List;

public class f_2 {
    public final List<String> xValues;
    public final List<? extends g> m;

    public f_2(List<String> xValues, List<? extends g> sets) {
        this.xValues = xValues;
        this.m = sets;
    }
}
