// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (chart library
// not served): the plot area in pixels and the zoom on it. The zoom is a scale (1 = the whole
// axis range is visible) and, per axis, the fraction of the range at the left / bottom edge.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContent = new RectF();
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    public void setContentRect(float left, float top, float right, float bottom) {
        mContent.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return mContent;
    }

    public float contentLeft() {
        return mContent.left;
    }

    public float contentTop() {
        return mContent.top;
    }

    public float contentRight() {
        return mContent.right;
    }

    public float contentBottom() {
        return mContent.bottom;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /** Axis fraction (0 = minimum, 1 = maximum) shown at pixel x. */
    public float fractionX(float px) {
        return (px - mContent.left) / (mScaleX * mContent.width()) + mOffsetX;
    }

    public float fractionY(float py) {
        return (mContent.bottom - py) / (mScaleY * mContent.height()) + mOffsetY;
    }

    public float pixelX(float fraction) {
        return mContent.left + (fraction - mOffsetX) * mScaleX * mContent.width();
    }

    public float pixelY(float fraction) {
        return mContent.bottom - (fraction - mOffsetY) * mScaleY * mContent.height();
    }

    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mOffsetX = 0f;
        mOffsetY = 0f;
    }

    /** Multiplies the scales, keeping the given axis fractions where they are on screen. */
    public void zoom(float factorX, float factorY, float fixedX, float fixedY) {
        float oldX = mScaleX;
        float oldY = mScaleY;
        mScaleX = Math.max(1f, mScaleX * factorX);
        mScaleY = Math.max(1f, mScaleY * factorY);
        mOffsetX = fixedX - (fixedX - mOffsetX) * oldX / mScaleX;
        mOffsetY = fixedY - (fixedY - mOffsetY) * oldY / mScaleY;
        clamp();
    }

    /** Puts the given axis fractions in the middle of the plot area, as far as the range allows. */
    public void centerOn(float fractionX, float fractionY) {
        mOffsetX = fractionX - 0.5f / mScaleX;
        mOffsetY = fractionY - 0.5f / mScaleY;
        clamp();
    }

    /** Moves the content by the given pixels. */
    public void translate(float dx, float dy) {
        mOffsetX -= dx / (mScaleX * mContent.width());
        mOffsetY += dy / (mScaleY * mContent.height());
        clamp();
    }

    private void clamp() {
        mOffsetX = Math.max(0f, Math.min(mOffsetX, 1f - 1f / mScaleX));
        mOffsetY = Math.max(0f, Math.min(mOffsetY, 1f - 1f / mScaleY));
    }
}
