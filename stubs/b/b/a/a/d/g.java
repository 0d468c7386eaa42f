/*
 * Part of the chart stand-in: the value axis, from m (minimum) to n (maximum).
 */
package b.b.a.a.d;

public class g extends b_2 {
    public float m = 0f;
    public float n = 100f;
}
