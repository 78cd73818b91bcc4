// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (chart library not
// served): the x axis, labelled below the plot.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
