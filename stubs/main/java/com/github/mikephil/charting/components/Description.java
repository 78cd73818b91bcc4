// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (chart
// library not served). The callers only switch it off and never give it a text, so nothing of it
// is drawn.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
