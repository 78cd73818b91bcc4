// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher of the PhotoView library (not
// served by the registries of this build), returned by PhotoView.getAttacher(): keeps the scale
// levels and the current scale of a PhotoView and shows them through its image matrix. The base
// matrix fits the image into the view (scale 1); the zoom matrix scales it around a focal point;
// then the image is moved so that it is centred where it is smaller than the view and leaves no
// gap at an edge where it is larger.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];

    private float mMinScale = 1f;
    private float mMidScale = 1.75f;
    private float mMaxScale = 3f;

    PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public float getMinimumScale() {
        return mMinScale;
    }

    public float getMediumScale() {
        return mMidScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    public void setMinimumScale(float minimumScale) {
        mMinScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        mMidScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mMaxScale = maximumScale;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        mMinScale = minimumScale;
        mMidScale = mediumScale;
        mMaxScale = maximumScale;
    }

    public float getScale() {
        mZoomMatrix.getValues(mValues);
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
                + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    /**
     * There is no animation: the scale is applied at once.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        mZoomMatrix.setScale(scale, scale, focalX, focalY);
        displayMatrix();
    }

    /**
     * Fits the current image into the current view size and drops the zoom.
     */
    void update() {
        Drawable drawable = mImageView.getDrawable();
        mBaseMatrix.reset();
        if (drawable != null && getViewWidth() > 0 && getViewHeight() > 0) {
            mBaseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getViewWidth(), getViewHeight()), Matrix.ScaleToFit.CENTER);
        }
        mZoomMatrix.reset();
        displayMatrix();
    }

    private void displayMatrix() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getDrawMatrix().mapRect(rect);
            mZoomMatrix.postTranslate(offset(rect.left, rect.right, getViewWidth()),
                    offset(rect.top, rect.bottom, getViewHeight()));
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        return mDrawMatrix;
    }

    /**
     * The shift along one axis that centres an image smaller than the view, or closes a gap at
     * either edge of a larger one.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
