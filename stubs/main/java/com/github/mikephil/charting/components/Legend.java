// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (chart library not
// served). The callers only switch it off, so it is never drawn.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
