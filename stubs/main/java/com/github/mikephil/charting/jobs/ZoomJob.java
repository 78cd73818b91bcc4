// Stand-in for MPAndroidChart's com.github.mikephil.charting.jobs.ZoomJob (chart library not
// served): zooms a chart by the given factors and centres it on the given values. One instance
// is reused; getInstance refills it, so passing nulls lets go of the last chart.
package com.github.mikephil.charting.jobs;

import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ZoomJob implements Runnable {

    private static final ZoomJob sInstance = new ZoomJob();

    private ViewPortHandler mViewPortHandler;
    private float mScaleX;
    private float mScaleY;
    private float mXValue;
    private float mYValue;
    private XAxis mXAxis;
    private YAxis mYAxis;
    private View mView;

    public static ZoomJob getInstance(ViewPortHandler viewPortHandler, float scaleX, float scaleY,
                                      float xValue, float yValue, XAxis xAxis, YAxis yAxis, View view) {
        sInstance.mViewPortHandler = viewPortHandler;
        sInstance.mScaleX = scaleX;
        sInstance.mScaleY = scaleY;
        sInstance.mXValue = xValue;
        sInstance.mYValue = yValue;
        sInstance.mXAxis = xAxis;
        sInstance.mYAxis = yAxis;
        sInstance.mView = view;
        return sInstance;
    }

    @Override
    public void run() {
        mViewPortHandler.zoom(mScaleX, mScaleY, 0f, 0f);
        mViewPortHandler.centerOn(
                (mXValue - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()),
                (mYValue - mYAxis.getAxisMinimum()) / (mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum()));
        mView.invalidate();
    }
}
