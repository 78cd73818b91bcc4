// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (chart library not
// served): a y axis; the left one is labelled, the right one is never drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }
}
