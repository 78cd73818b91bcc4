// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointD (chart library not
// served): a chart value pair.
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
