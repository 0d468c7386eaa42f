/*
 * Part of the chart stand-in: a labelled set of points with its colours (a) and whether values
 * are written beside the points (i).
 */
package b.b.a.a.e;

import java.util.ArrayList;
import java.util.List;

public class g {
    public final List<h> entries;
    public final String label;
    public List<Integer> a = new ArrayList<>();
    public boolean i = true;

    public g(List<h> entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
