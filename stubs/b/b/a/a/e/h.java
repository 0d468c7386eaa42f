/*
 * Part of the chart stand-in: one point, a value at an x index.
 */
package b.b.a.a.e;

public class h {
    public final float value;
    public final int xIndex;

    public h(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
