/*
 * Part of the small stand-in for the chart library that StatsFragment draws with (the library
 * can't be had here): a chart component that can be switched off (a = enabled).
 */
package b.b.a.a.d;

public class a_2 {
    public boolean a = true;
}
