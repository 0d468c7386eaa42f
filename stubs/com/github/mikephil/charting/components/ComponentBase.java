/*
 * Part of the small stand-in for the chart library that StatsFragment draws with (the library
 * can't be had here): a chart component that can be switched off (enabled).
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    public boolean enabled = true;
}
