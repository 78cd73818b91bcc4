/*
 * Records finger strokes as smoothed paths that share one paint, and can instead show a stored
 * signature bitmap scaled to fit the view. A touch down starts a new path, each move extends it
 * with a quadratic curve, and a touch up ends it with a straight segment; the view redraws after
 * every step. A stored bitmap is fitted using the size last reported to onSizeChanged. If the
 * bitmap arrives before the view has a size, it is kept and fitted once a size is reported.
 */
package de.syretro.pinchpilotapp.services.signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View {


    private static final String TAG = "SignatureView";
    /**
     * Minimum movement along either axis before a move event extends the stroke, so smaller jitter
     * is ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Rect mSourceRect;
    private Bitmap mStoredBitmap;
    /**
     * Where the stored bitmap is drawn in view coordinates, centred and letterboxed by
     * showStoredSignature.
     */
    private RectF mPictureRect;

    /**
     * Last accepted touch point: the control point of the next curve and the end point on touch
     * up.
     */
    private float mX;
    private float mY;
    private Paint mPaint;
    /**
     * One path per stroke, in drawing order; the last element is the stroke being drawn.
     */
    private List<Path> mPaths;

    private int viewHeight;
    private int viewWidth;

    private void initializeView(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.signatureColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);

        mPaths = new ArrayList<>();
        mPictureRect = new RectF(0, 0, 0, 0);
    }

    public SignatureView(Context context) {
        super(context);
        initializeView();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleRef) {
        super(context, attrs, defStyleRef);
        initializeView();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        viewHeight = height;
        viewWidth = width;
        if(mStoredBitmap != null){
            // Refits a bitmap that was given before the view had a size, or refits it after a
            // resize.
            showStoredSignature(mStoredBitmap);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path painted: mPaths) {
            canvas.drawPath(painted, mPaint);
        }
        // The bitmap is drawn after the strokes, so it covers them where they overlap.
        if(mStoredBitmap!=null ) {
            canvas.drawBitmap(mStoredBitmap, mSourceRect, mPictureRect, null);
        }
    }

    private void touch_start(float x, float y) {
        mPaths.add(new Path());
        mPaths.get(mPaths.size() - 1).moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            Path path = mPaths.get(mPaths.size() - 1);
            // Uses the previous point as the control point and the midpoint as the end point,
            // which smooths corners; from (10,10) to (20,14), dx=10≥4, so the curve ends at
            // (15,12).
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Also guards against an up event with no preceding down.
        if(mPaths.size() > 0) {
            // Closes the gap left by the midpoint curves by drawing up to the last accepted point.
            mPaths.get(mPaths.size() - 1).lineTo(mX, mY);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the gesture.
        return true;
    }

    public void dismissAll(){
        mStoredBitmap = null;
        mPictureRect = new RectF();
        mSourceRect = new Rect();
        mPaths.clear();
        invalidate();
    }

    public void dismissLast(){
        if(mPaths.size() > 0){
            // Removes only the most recent stroke; a stored bitmap stays shown.
            mPaths.remove(mPaths.size() - 1);
            invalidate();
        }
    }

    public List<Path> getPaths(){
        // Returns the live list, so a caller's changes alter what is drawn.
        return mPaths;
    }

    public void showStoredSignature(Bitmap bitmap){
        mStoredBitmap = bitmap;
        if(viewHeight!=0 && viewWidth!=0) {
            // Any hand-drawn strokes are discarded when a stored signature is shown.
            mPaths.clear();
            mSourceRect = new Rect(0, 0, mStoredBitmap.getWidth(), mStoredBitmap.getHeight());

            // Fit the stored bitmap into the view while keeping its aspect ratio
            if (1.0f * viewWidth / viewHeight > 1.0f * mStoredBitmap.getWidth() / mStoredBitmap.getHeight()) {
                // The view is wider than the bitmap, so the full height is used and the width is
                // centred; view 400x200 with bitmap 100x100 gives newWidth 200 and rect
                // (100,0,300,200).
                float newWidth = viewHeight * mStoredBitmap.getWidth() * 1.0f / mStoredBitmap.getHeight();
                mPictureRect = new RectF(viewWidth*0.5f - newWidth *0.5f, 0,viewWidth*0.5f + newWidth *0.5f, viewHeight);
            } else {
                // The view is relatively taller, so the full width is used; view 200x400 with
                // bitmap 100x50 gives newHeight 100 and rect (0,150,200,250).
                float newHeight = viewWidth * mStoredBitmap.getHeight() * 1.0f / mStoredBitmap.getWidth();
                mPictureRect = new RectF(0, viewHeight*0.5f - newHeight *0.5f, viewWidth, viewHeight*0.5f + newHeight *0.5f);
            }
            invalidate();
        }else{
            CLog.e(TAG, new Throwable("One size of the view was zero"));
        }
    }

    public RectF getPictureRect(){
        return mPictureRect;
    }

    public Paint getPaint() { return mPaint; }
}
