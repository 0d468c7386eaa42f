/*
 * Part of the chart stand-in: a scatter set, drawn with shape q at size p (pixels).
 */
package b.b.a.a.e;

import b.b.a.a.c.e_2;

import java.util.List;

public class l extends g {
    public e_2.a_2 q = e_2.a_2.CIRCLE;
    public float p = 15f;

    public l(List<h> entries, String label) {
        super(entries, label);
    }
}
