package de.syretro.pinchpilotapp.measurement.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.NumberFormatter;

/**
 * Arc gauge that draws a track, a gradient pointer up to the current value, dividers, an optional
 * limit tick, and a marker with text at the maximum reached. Angles follow Canvas.drawArc: degrees
 * clockwise from 3 o'clock.
 */
public class ForceGaugeView extends View {
    /**
     * Pointer length in degrees, used when the pointer size is 0 and the value is at the start.
     */
    private static final int DEFAULT_LONG_POINTER_SIZE = 1;

    //Objects used to drawing
    /**
     * Paint object to draw the stroke
     */
    private Paint mPaint;
    /**
     * Paint object to draw the gradient
     */
    private Paint mGradientPaint;
    /**
     * Rectangle object used to draw the stroke
     */
    private RectF mRect;
    /**
     * Shader to define the gradient colors
     */
    private Shader mGradient;

    // Attributes of gauge
    /**
     * Defines the initial angle of the stroke
     */
    private int mStartAngle;
    /**
     * Defines the extension angle of the stroke
     */
    private int mSweepAngle;
    /**
     * Defines the stroke width
     */
    private float mStrokeWidth;
    /**
     * Defines the color of the stroke
     */
    private int mStrokeColor;
    /**
     * Defines the shape of the stroke start and end
     * It can be <code>ROUND</code> or <code>BUTT</code>
     */
    private String mStrokeCap;

    /**
     * Define the value that the stroke will starts
     */
    private int mStartValue;
    /**
     * Define the value that the stroke will ends
     */
    private int mEndValue;
    /**
     * Save the value of the measure
     */
    private int mValue;
    /**
     * Maximum value of the measure
     */
    private int mMaxValue;

    /**
     * Degrees per unit of the measure
     */
    private double mPointAngle;

    /**
     * The pointer size in degrees
     */
    private int mPointSize;

    /**
     * Defines the color that the gradient of the pointer will starts
     */
    private int mPointStartColor;
    /**
     * Defines the middle color of the gradient of the pointer
     */
    private int mPointMiddleColor;
    /**
     * Defines the color that the gradient of the pointer will ends
     */
    private int mPointEndColor;

    /**
     * Indicates if the first divider will be drawn on the graphic
     */
    private boolean mDividerDrawFirst;
    /**
     * Indicates if the last divider will be drawn on the graphic
     */
    private boolean mDividerDrawLast;
    /**
     * Defines the color of the dividers
     */
    private int mDividerColor;

    /**
     * The angle in degrees of the divider
     */
    private int mDividerSize;
    /**
     * The divider size as given in the xml attributes
     */
    private int mAttributeDividerSize;
    /**
     * The number of dividers
     */
    private int mDividersCount;
    /**
     * The angle in degrees that the dividers will be displaced
     */
    private int mDividerStepAngle;
    /**
     * Value used to compute the dividers positions
     */
    private int mAttributeDividerSteps;
    /**
     * Position in angles of the pointer
     */
    private int mPoint;
    /**
     * Maximum (interim) Position in angles of the pointer
     */
    private int mMaxPoint;
    /**
     * Points to the value before the end of measurement
     * It is used to display some warning colors
     */
    private int mLimit;

    // Constructors
    public ForceGaugeView(Context context) {
        super(context);
        init();
    }

    public ForceGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get the styled attributes that the user customized in xml
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge,
                0, 0);

        setStrokeWidth(styledAttributes.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth,
                10f));
        setStrokeColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugeStrokeColor,
                ContextCompat.getColor(context, android.R.color.darker_gray)));

        setStrokeCap(styledAttributes.getString(R.styleable.CustomGauge_gaugeStrokeCap));

        setStartAngle(styledAttributes.getInt(R.styleable.CustomGauge_gaugeStartAngle, 0));
        setSweepAngle(styledAttributes.getInt(R.styleable.CustomGauge_gaugeSweepAngle, 360));

        setStartValue(styledAttributes.getInt(R.styleable.CustomGauge_gaugeStartValue, 0));
        setEndValue(styledAttributes.getInt(R.styleable.CustomGauge_gaugeEndValue, 1000));

        setPointSize(styledAttributes.getInt(R.styleable.CustomGauge_gaugePointSize, 0));
        setPointStartColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugePointStartColor,
                ContextCompat.getColor(context, android.R.color.white)));
        setPointEndColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugePointEndColor,
                ContextCompat.getColor(context, android.R.color.white)));

        // The middle gradient color is fixed and cannot be set through attributes.
        mPointMiddleColor = Color.parseColor("yellow");

        int dividerSize = styledAttributes.getInt(R.styleable.CustomGauge_gaugeDividerSize, 0);
        setDividerColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugeDividerColor,
                ContextCompat.getColor(context, android.R.color.white)));
        int dividerSteps = styledAttributes.getInt(R.styleable.CustomGauge_gaugeDividerSteps, 0);
        setDividerDrawFirst(styledAttributes.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawFirst, true));
        setDividerDrawLast(styledAttributes.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawLast, true));

        mAttributeDividerSize = dividerSize;
        mAttributeDividerSteps = dividerSteps;
        // A limit equal to the end value means no limit line is drawn.
        mLimit = mEndValue;

        // Degrees per unit of the measure. For example, sweep 270 over values 0 to 1000 gives
        // 0.27.
        mPointAngle = ((double) Math.abs(mSweepAngle)) / (mEndValue - mStartValue);
        if (mAttributeDividerSize > 0) {
            // Integer division throughout. For example, range 1000, divider size 20 and sweep 270
            // give 270 / 50 = 5 degrees per divider.
            mDividerSize = mSweepAngle / (Math.abs(mEndValue - mStartValue) / mAttributeDividerSize);
            // The steps attribute divides 100. For example, steps 10 gives 10 dividers, 27 degrees
            // apart on a 270-degree sweep.
            mDividersCount = 100 / mAttributeDividerSteps;
            mDividerStepAngle = mSweepAngle / mDividersCount;
        }

        // we have extracted the information we need from the xml attributes so we can recycle it
        styledAttributes.recycle();

        // Runs after the attributes are read, so the paint picks up the stroke color, width and
        // cap from xml.
        init();
    }

    private void init() {
        // create objects used on onDraw method
        mPaint = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);

        // A cap string other than BUTT or ROUND leaves Paint's default cap.
        if (!TextUtils.isEmpty(mStrokeCap)) {
            if (mStrokeCap.equals("BUTT")) {
                mPaint.setStrokeCap(Paint.Cap.BUTT);
            } else if (mStrokeCap.equals("ROUND")) {
                mPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else {
            // set as default
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }

        mPaint.setStyle(Paint.Style.STROKE);

        // Copies the finished stroke settings (width, cap, style, antialias) before any shader is
        // attached.
        mGradientPaint = new Paint(mPaint);
        mRect = new RectF();

        // draw as first value as initial value
        resetGauge();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // some useful variables
        float initialStroke = getStrokeWidth();

        final float viewSize;
        if (getWidth() < getHeight()) {
            viewSize = getWidth();
        } else {
            viewSize = getHeight();
        }

        // The arc is inset by a full stroke width on each side, so the stroke and the max marker
        // circle stay inside the view.
        final float drawableSize = viewSize - initialStroke * 2;

        // This is always 0, so right and bottom are left + 2*radius and top + 2*radius.
        final float remaining = drawableSize - drawableSize;

        float tempW = drawableSize / 2f;
        float radius = tempW;
        // This reduces to width/2 - radius, so mRect is a square of side drawableSize centered in
        // the view. For example, a 400x300 view with stroke 10 gives radius 140 and the rectangle
        // (60, 10, 340, 290).
        float left = (getWidth() - initialStroke * 2) / 2f - radius + initialStroke;
        float top = (getHeight() - initialStroke * 2) / 2f - radius + initialStroke;
        float right = (getWidth() - initialStroke * 2) / 2f - radius
                + initialStroke + tempW * 2f + remaining;
        float bottom = (getHeight() - initialStroke * 2) / 2f - radius
                + initialStroke + tempW * 2f + remaining;

        mRect.set(left, top, right, bottom);
        // The previous frame leaves mPaint with divider color, width 1, FILL_AND_STROKE style and
        // a ROUND cap from the marker and text, so the track paint is restored before the first
        // arc is drawn.
        resetPaintForDrawing();
        float point = mPoint;
        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mPaint);

        // create gradient if it's not created yet
        if (mGradient == null) {
            // The gradient is centered on mRect as it is at first draw. It is rebuilt only after
            // setEndValue, setLimit or changeGaugeScaling clear mGradient.
            mGradient = getGaugeGradient();
        }

        mGradientPaint.setShader(mGradient);

        // draw the pointer/gradient
        if (mPointSize > 0) {
            // Centers the pointer on the value, unless that would start it before the start angle.
            // mPointSize / 2 is integer division.
            if (point > (mStartAngle + mPointSize / 2)) {
                canvas.drawArc(mRect, point - mPointSize / 2, mPointSize, false, mGradientPaint);
            } else {
                canvas.drawArc(mRect, point, mPointSize, false, mGradientPaint);
            }
        } else {
            // At the start value the arc would have zero length, so a 1-degree stub keeps the
            // pointer visible.
            if (mValue == mStartValue) {
                canvas.drawArc(mRect, mStartAngle, DEFAULT_LONG_POINTER_SIZE, false,
                        mGradientPaint);
            } else {
                canvas.drawArc(mRect, mStartAngle, point - mStartAngle, false, mGradientPaint);
            }
        }
        // Dividers and the limit line are drawn after the pointer so they sit on top of it.
        drawDividers(canvas);

        drawLimitLine(canvas);

        // marker of the maximum value reached
        Point maxMarker = pointAtValue(mRect.centerX(),mRect.centerY(),(float)radius,mMaxPoint);
        // The marker is a gradient ring with a radius of half the stroke, filled with a
        // divider-colored round dot.
        mGradientPaint.setStrokeWidth(getStrokeWidth()*0.2f);
        canvas.drawCircle((float) maxMarker.x, (float) maxMarker.y, getStrokeWidth()*0.5f,mGradientPaint);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(getStrokeWidth()*0.8f);
        mPaint.setColor(mDividerColor);
        mPaint.setShader(null);
        canvas.drawPoint((float) maxMarker.x, (float) maxMarker.y, mPaint);
        // Only the width is restored here. Cap and color are restored by resetPaintForDrawing on
        // the next frame.
        mPaint.setStrokeWidth(getStrokeWidth());

        drawMaxText(radius, canvas);
    }

    public double getDrawRectWidth() {
        // This is 0 until the first onDraw sets mRect.
        return mRect.width();
    }

    private void resetPaintForDrawing() {
        mGradientPaint.setStrokeWidth(getStrokeWidth());
        mPaint.setStrokeWidth(getStrokeWidth());
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(null);
        if (!TextUtils.isEmpty(mStrokeCap)) {
            if (mStrokeCap.equals("BUTT")) {
                mPaint.setStrokeCap(Paint.Cap.BUTT);
            } else if (mStrokeCap.equals("ROUND")) {
                mPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else {
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }
    }

    private void drawLimitLine(Canvas canvas) {
        if (mLimit >= mEndValue) return;
        mPaint.setShader(null);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setColor(mPointEndColor);
        // The tick starts at the limit's angle and is mDividerSize degrees wide. For example, 135
        // + 800 * 0.27 = 351.
        canvas.drawArc(mRect, (float) (mStartAngle + (mLimit - mStartValue) * mPointAngle), mDividerSize, false, mPaint);
    }

    private void drawDividers(Canvas canvas) {
        if (mDividerSize > 0) {
            mPaint.setColor(mDividerColor);
            mPaint.setShader(null);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            int start = mDividerDrawFirst ? 0 : 1;
            // When both flags are set, this draws mDividersCount + 1 ticks, including ticks at
            // both ends. mDividerStepAngle is an integer, so the last tick can fall short of the
            // arc end.
            int end = mDividerDrawLast ? (mDividersCount + 1) : mDividersCount;
            for (int i = start; i < end; i++) {
                canvas.drawArc(mRect, mStartAngle + i * mDividerStepAngle, mDividerSize, false,
                        mPaint);
            }
        }
    }

    private void drawMaxText(float radius, Canvas canvas) {
        int maxPoint;
        maxPoint = mMaxPoint;
        // The text sits at 60% of the radius, in the direction of the maximum marker.
        Point currentPointText = pointAtValue(mRect.centerX(),mRect.centerY(),(float)radius*0.6f,maxPoint);

        mPaint.setColor(mDividerColor);
        float textSize = mRect.width()*0.15f;
        mPaint.setTextSize(textSize);
        mPaint.setStrokeWidth(1);
        int currentDividerValue = mMaxValue;
        String text = NumberFormatter.formatToLocaleString(currentDividerValue, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Shifts the text left by 10% of its width and down by 10% of its height.
        currentPointText.set(currentPointText.x - (int)(rect.width()*0.1f), currentPointText.y + (int)(rect.height()*0.1f));
        canvas.drawText(text, currentPointText.x,currentPointText.y,mPaint);
    }

    /**
     * Reset the gauge to first value
     */
    public void resetGauge() {
        mValue = mStartValue;
        mMaxValue = mValue;
        mPoint = mStartAngle;
        // Places the max marker one degree past the start angle.
        mMaxPoint = mPoint + 1;
    }

    private Shader getGaugeGradient() {
        float startGradPercent = mStartAngle / 360f;
        float percent;
        percent = (float) mSweepAngle / 360f;
        // Positions are fractions of a full turn, measured clockwise from 3 o'clock. For example,
        // start 135, sweep 270, limit 800 and end 1000 give start 0.375, a fraction of 0.6, yellow
        // at 0.855 and the end color from 0.975 onwards.
        float sweepDeg = mLimit * 1f / mEndValue * percent;
        // Clamps the limit position so it never goes past 1 when the arc wraps past 3 o'clock,
        // which keeps the position array ascending.
        if (startGradPercent + sweepDeg > 1) {
            sweepDeg = 1 - startGradPercent;
        }
        return new SweepGradient(mRect.centerX(), mRect.centerY(),
                new int[] { mPointEndColor, mPointStartColor, mPointMiddleColor, mPointEndColor, mPointEndColor }, new float[]{0f, startGradPercent,
                startGradPercent + sweepDeg*0.8f ,startGradPercent + sweepDeg, 1f});
    }

    /**
     * The value is an angle in degrees, and coreDiameter is used as the distance from home. Angles
     * grow clockwise from 3 o'clock, matching drawArc. For example, home (100, 100), distance 50
     * and value 90 give (100, 150).
     */
    public static Point pointAtValue(float homeX, float homeY, float coreDiameter, int value) {

        double doubleValue = 1.0*value;

        float xPoint = homeX + (float) Math.cos(Math.toRadians(doubleValue)) * coreDiameter;
        float yPoint = homeY + (float) Math.sin(Math.toRadians(doubleValue)) * coreDiameter;

        // Coordinates are truncated to whole pixels.
        return new Point((int) xPoint, (int) yPoint);
    }

    /**
     * Set the value of the measure
     *
     * @param value the value
     */
    public void setValue(int value) {
        int point;

        mValue = value;

        // Values above the end value pin the pointer at the end of the arc.
        if (mValue > mEndValue) {
            mValue = mEndValue;
        }

        if (mValue - mStartValue < 0) {
            mValue = mStartValue;
        }

        // For example, start angle 135, value 500 and 0.27 degrees per unit give 135 + 135 = 270.
        // The result is truncated to whole degrees.
        point = (int) (mStartAngle + (mValue - mStartValue) * mPointAngle);

        mPoint = point ;

        invalidate();
    }

    /**
     * Set the maximum value of the measure
     *
     * @param value the value
     */
    public void setMaxValue(int value) {

        // The unclamped value is kept for the text, while only the marker angle stops at the end
        // value.
        mMaxValue = value;

        if (value > mEndValue) {
            value = mEndValue;
        }

        mMaxPoint = (int) (mStartAngle + (value - mStartValue) * mPointAngle);

        invalidate();
    }

    /**
     * Return the current value of the measure
     *
     * @return the value
     */
    @SuppressWarnings("unused")
    public int getValue() {
        return mValue;
    }

    /**
     * Return the current stroke width of the measure
     *
     * @return the value
     */
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Set the current stroke width of the measure
     */
    public void setStrokeWidth(float stroke) {
        mStrokeWidth = stroke;
    }

    /**
     * Return the color of the stroke
     *
     * @return the color
     */
    @SuppressWarnings("unused")
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Set the color of the stroke
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    /**
     * Return the format property of the stroke
     *
     * @return the cap format
     */
    @SuppressWarnings("unused")
    public String getStrokeCap() {
        return mStrokeCap;
    }

    /**
     * Set the format property of the stroke, the value should be a string
     */
    public void setStrokeCap(String format) {
        mStrokeCap = format;
    }

    /**
     * Return the initial angle where the stroke start to be draw
     *
     * @return the initial angle
     */
    @SuppressWarnings("unused")
    public int getStartAngle() {
        return mStartAngle;
    }

    /**
     * Set the initial angle where the stroke start to be draw
     */
    public void setStartAngle(int angle) {
        mStartAngle = angle;
    }

    /**
     * Return the extension angle of the stroke
     *
     * @return the angle that the stroke will be extended
     */
    @SuppressWarnings("unused")
    public int getSweepAngle() {
        return mSweepAngle;
    }

    /**
     * Set the extension angle of the stroke
     */
    public void setSweepAngle(int angle) {
        mSweepAngle = angle;
    }

    /**
     * Return the minimum value of the measure
     *
     * @return the minimum value
     */
    @SuppressWarnings("unused")
    public int getStartValue() {
        return mStartValue;
    }

    /**
     * Set the initial value of the measure
     */
    public void setStartValue(int value) {
        mStartValue = value;
    }

    /**
     * Return the maximum value of the measure
     *
     * @return the maximum value
     */
    @SuppressWarnings("unused")
    public int getEndValue() {
        return mEndValue;
    }

    /**
     * Set the maximum value of the measure
     */
    public void setEndValue(int value) {
        // Only the end bound changes here. mPointAngle and the divider geometry keep the old
        // range, and changeGaugeScaling recomputes them.
        mEndValue = value;
        if(mLimit >mEndValue){
            mLimit = mEndValue;
            mGradient = null;
        }
        invalidate();
    }

    /**
     * Set the maximum limit of the measure
     */
    public void setLimit(int value) {

        // An unchanged limit returns early, so the cached gradient is kept.
        if (mLimit == value) {
            return;
        }
        // A limit at or above the end value hides the limit line.
        if(value > mEndValue){

            value = mEndValue;
        }
        mLimit = value;
        mGradient = null;
        invalidate();
    }

    public void changeGaugeScaling(int value){

        if (mEndValue == value) {
            return;
        }
        // A limit that was hidden (at or above the old end) follows the new end, so it stays
        // hidden.
        if (mLimit >= mEndValue) {
            mLimit = value;
        }

        mEndValue = value;
        mGradient = null;

        mPointAngle = ((double) Math.abs(mSweepAngle)) / (mEndValue - mStartValue);
        if (mAttributeDividerSize > 0) {
            // Divider width is kept at no less than 2 degrees on rescaling, so dividers stay
            // visible at large ranges.
            mDividerSize = Math.max(mSweepAngle / Math.max(Math.abs(mEndValue - mStartValue) / mAttributeDividerSize, 1), 2);
            mDividersCount = 100 / mAttributeDividerSteps;
            mDividerStepAngle = mSweepAngle / mDividersCount;
        }

        invalidate();
    }

    /**
     * Return the size of the pointer in degrees
     *
     * @return the size in degrees
     */
    @SuppressWarnings("unused")
    public int getPointSize() {
        return mPointSize;
    }

    /**
     * Set the size of the pointer
     */
    public void setPointSize(int size) {
        mPointSize = size;
    }

    /**
     * Return the start color of the gradient
     *
     * @return the color
     */
    @SuppressWarnings("unused")
    public int getPointStartColor() {
        return mPointStartColor;
    }

    /**
     * Set the start color of the gradient
     */
    public void setPointStartColor(int color) {
        mPointStartColor = color;
    }

    /**
     * Return the end color of the gradient
     *
     * @return the color
     */
    @SuppressWarnings("unused")
    public int getPointEndColor() {
        return mPointEndColor;
    }

    /**
     * Set the end color of the gradient
     */
    public void setPointEndColor(int color) {
        mPointEndColor = color;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
    }

    public boolean isDividerDrawFirst() {
        return mDividerDrawFirst;
    }

    public void setDividerDrawFirst(boolean dividerDrawFirst) {
        mDividerDrawFirst = dividerDrawFirst;
    }

    public boolean isDividerDrawLast() {
        return mDividerDrawLast;
    }

    public void setDividerDrawLast(boolean dividerDrawLast) {
        mDividerDrawLast = dividerDrawLast;
    }
}
