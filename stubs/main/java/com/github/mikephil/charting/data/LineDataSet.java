// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (chart library not
// served): one line with colour, width, dashes and an optional filled area. Points are joined
// straight (the only Mode); circles, values and highlights are never drawn, so their setters
// only accept the call.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR }

    private final List<Entry> mEntries;
    private int mColor = 0xFF000000;
    private float mLineWidth = 1f;
    private DashPathEffect mDashPathEffect;
    private boolean mDrawFilled;
    private Drawable mFillDrawable;

    /** Keeps the given list; the label would only show in a legend, which is never drawn. */
    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
    }

    @Override
    public void addEntry(Entry entry) {
        mEntries.add(entry);
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** Dash and gap lengths and phase in dp. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        mDashPathEffect = new DashPathEffect(new float[]{lineLength * density, spaceLength * density}, phase * density);
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setMode(Mode mode) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
