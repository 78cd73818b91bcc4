// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (chart
// library not served): turns a LineChart's touch events into pinch zoom, drag (when enabled) and
// the calls of its OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Concrete and tied to LineChart here, whereas MPAndroidChart's ChartTouchListener is abstract and
 * generic over the chart type.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * This enum lacks X_ZOOM, Y_ZOOM and ROTATE, which MPAndroidChart's ChartGesture has.
     */
    public enum ChartGesture { NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    private final LineChart mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mCurrentEvent;

    public ChartTouchListener(LineChart chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        mCurrentEvent = event;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onChartGestureStart(event, mLastGesture);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mLastGesture = ChartGesture.PINCH_ZOOM;
        mChart.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleX = detector.getScaleFactor();
        float scaleY = scaleX;
        // Without pinch zoom each axis follows the pointers' spread along it.
        if (!mChart.isPinchZoomEnabled() && detector.getPreviousSpanX() > 0 && detector.getPreviousSpanY() > 0) {
            scaleX = detector.getCurrentSpanX() / detector.getPreviousSpanX();
            scaleY = detector.getCurrentSpanY() / detector.getPreviousSpanY();
        }
        mChart.zoom(scaleX, scaleY, detector.getFocusX(), detector.getFocusY());
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartScale(mCurrentEvent, scaleX, scaleY);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mChart.isDragEnabled() || mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
            return false;
        }
        mLastGesture = ChartGesture.DRAG;
        mChart.getParent().requestDisallowInterceptTouchEvent(true);
        mChart.getViewPortHandler().translate(-distanceX, -distanceY);
        mChart.invalidate();
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartTranslate(e2, -distanceX, -distanceY);
        }
        return true;
    }

    /**
     * Only the listener is told; MPAndroidChart's line charts also highlight the touched value on
     * a tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartSingleTapped(e);
        }
        return true;
    }

    /**
     * Only the listener is told; MPAndroidChart's line charts also zoom in around the tap when
     * double-tap zoom is enabled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }
}
