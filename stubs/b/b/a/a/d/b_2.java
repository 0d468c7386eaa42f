/*
 * Part of the chart stand-in: an axis, drawn as a line of the given width.
 */
package b.b.a.a.d;

public class b_2 extends a_2 {
    public float lineWidth = 2f;

    public void a(float width) {
        lineWidth = width;
    }
}
