// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (chart library not
// served): a View that draws each data set as a straight-segment line (colour, width, dashes,
// area filled with the fill drawable down to 0) inside a left y axis and a bottom x axis with
// grid lines and labels. Axis ranges follow the data unless set; pinch zoom, drag and gestures
// come through ChartTouchListener. Zooms apply at once, without animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.ZoomJob;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis only receives ranges and is never drawn, whereas in MPAndroidChart the right
     * axis is enabled and drawn by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private LineData mData;
    private boolean mDragEnabled = true;
    private boolean mPinchZoom;
    private OnChartGestureListener mGestureListener;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        setOnTouchListener(new ChartTouchListener(this));
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    /** Recomputes the axis ranges that follow the data. */
    public void notifyDataSetChanged() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        if (minX > maxX) {
            minX = minY = 0f;
            maxX = maxY = 1f;
        }
        mXAxis.calculate(minX, maxX);
        // The y range is taken exactly from the data here. MPAndroidChart's YAxis adds a default
        // top and bottom space of ten percent of the range.
        mAxisLeft.calculate(minY, maxY);
        mAxisRight.calculate(minY, maxY);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** True: a pinch zooms both axes alike; false: each axis by the pointers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** The chart's zoom on the x axis (1 = whole range), not the View's scale property. */
    @Override
    public float getScaleX() {
        return mViewPortHandler.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mViewPortHandler.getScaleY();
    }

    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    /** Zooms by the factors around the pixel point. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, mViewPortHandler.fractionX(x), mViewPortHandler.fractionY(y));
        invalidate();
    }

    /** Multiplies the zoom by the factors and centres on the values; the duration is not used. */
    public void zoomAndCenterAnimated(float scaleX, float scaleY, float xValue, float yValue,
                                      YAxis.AxisDependency axis, long duration) {
        ZoomJob.getInstance(mViewPortHandler, scaleX, scaleY, xValue, yValue, mXAxis, getAxis(axis), this).run();
    }

    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        return new MPPointD(valueX(mViewPortHandler.fractionX(x)), valueY(getAxis(axis), mViewPortHandler.fractionY(y)));
    }

    public float getLowestVisibleX() {
        return valueX(mViewPortHandler.fractionX(mViewPortHandler.contentLeft()));
    }

    public float getHighestVisibleX() {
        return valueX(mViewPortHandler.fractionX(mViewPortHandler.contentRight()));
    }

    private float valueX(float fraction) {
        return mXAxis.getAxisMinimum() + fraction * (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
    }

    private float valueY(YAxis axis, float fraction) {
        return axis.getAxisMinimum() + fraction * (axis.getAxisMaximum() - axis.getAxisMinimum());
    }

    private float pixelX(float x) {
        return mViewPortHandler.pixelX((x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()));
    }

    private float pixelY(float y) {
        return mViewPortHandler.pixelY((y - mAxisLeft.getAxisMinimum()) / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateContentRect(w, h);
    }

    /** Room for the left labels and the bottom labels, plus a small margin. */
    private void calculateContentRect(int w, int h) {
        float margin = 8 * mDensity;
        mAxisPaint.setTextSize(mAxisLeft.getTextSize() * mDensity);
        float left = mAxisLeft.isEnabled() ? mAxisPaint.measureText("-00000") + margin : margin;
        mAxisPaint.setTextSize(mXAxis.getTextSize() * mDensity);
        float bottom = mXAxis.isEnabled() ? mAxisPaint.getFontSpacing() + margin : margin;
        mViewPortHandler.setContentRect(left, margin, w - margin, h - bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Axis ranges are recomputed from the data on every draw, so entries added to a data set
        // show without a call to notifyDataSetChanged. MPAndroidChart expects that call after the
        // data changes.
        notifyDataSetChanged();
        calculateContentRect(getWidth(), getHeight());
        ViewPortHandler vp = mViewPortHandler;
        drawAxis(canvas, true);
        drawAxis(canvas, false);
        // With no data, the axes are still drawn over the default 0 to 1 range. MPAndroidChart
        // draws its no-data text instead.
        if (mData == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(vp.getContentRect());
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    mPath.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                } else {
                    mPath.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
                // Closes the line down to y = 0 (or the nearer end of the axis).
                float base = pixelY(Math.max(mAxisLeft.getAxisMinimum(), Math.min(0f, mAxisLeft.getAxisMaximum())));
                Path fill = new Path(mPath);
                fill.lineTo(pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), base);
                fill.lineTo(pixelX(set.getEntryForIndex(0).getX()), base);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds(0, 0, getWidth(), getHeight());
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mLinePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(mPath, mLinePaint);
        }
        canvas.restore();
    }

    /** Grid lines and labels at round steps over the visible part of the axis. */
    private void drawAxis(Canvas canvas, boolean xAxis) {
        if (!(xAxis ? mXAxis : mAxisLeft).isEnabled()) {
            return;
        }
        ViewPortHandler vp = mViewPortHandler;
        float from = xAxis ? getLowestVisibleX() : valueY(mAxisLeft, vp.fractionY(vp.contentBottom()));
        float to = xAxis ? getHighestVisibleX() : valueY(mAxisLeft, vp.fractionY(vp.contentTop()));
        double step = Math.pow(10, Math.floor(Math.log10((to - from) / 5)));
        if ((to - from) / step > 20) {
            step *= 5;
        } else if ((to - from) / step > 8) {
            step *= 2;
        }
        mAxisPaint.setTextSize((xAxis ? mXAxis : mAxisLeft).getTextSize() * mDensity);
        mAxisPaint.setTextAlign(xAxis ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (double v = Math.ceil(from / step) * step; v <= to + step * 1e-6; v += step) {
            String label = (step >= 1 ? String.valueOf(Math.round(v)) : String.valueOf((float) (Math.round(v / step) * step)));
            mAxisPaint.setColor(Color.LTGRAY);
            if (xAxis) {
                float px = pixelX((float) v);
                canvas.drawLine(px, vp.contentTop(), px, vp.contentBottom(), mAxisPaint);
                mAxisPaint.setColor(Color.DKGRAY);
                canvas.drawText(label, px, vp.contentBottom() + mAxisPaint.getFontSpacing(), mAxisPaint);
            } else {
                float py = pixelY((float) v);
                canvas.drawLine(vp.contentLeft(), py, vp.contentRight(), py, mAxisPaint);
                mAxisPaint.setColor(Color.DKGRAY);
                canvas.drawText(label, vp.contentLeft() - 4 * mDensity, py + mAxisPaint.getTextSize() / 3, mAxisPaint);
            }
        }
        mAxisPaint.setColor(Color.DKGRAY);
        canvas.drawLine(vp.contentLeft(), vp.contentBottom(), vp.contentRight(), vp.contentBottom(), mAxisPaint);
        canvas.drawLine(vp.contentLeft(), vp.contentTop(), vp.contentLeft(), vp.contentBottom(), mAxisPaint);
    }
}
