package de.syretro.pinchpilotapp.report.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * This class is an extension to the PhotoView library. All scale levels are multiplied by a page
 * count, and the minimum scale is enforced whenever a new image is set, the frame changes or the
 * layout changes.
 */
public class ExtendedPhotoView extends PhotoView {

    private static final String TAG = "ExtendedPhotoView";
    private static final int DEFAULT_COUNT = 1;
    private int mCount = DEFAULT_COUNT;


    public ExtendedPhotoView(Context context) {
        this(context, null);
    }

    public ExtendedPhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ExtendedPhotoView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        // After every layout change the scale is reset to the minimum, with focus 0,0 and no
        // animation. Any user zoom is dropped.
        OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, "In onLayoutChange: left:" + left + " top: " + top +
                        " right: " + right + " bottom: " + bottom + " oldLeft: " + oldLeft +
                        " oldTop: " + oldTop + " oldRight: " + oldRight + " oldBottom: " +
                        oldBottom);
                ((ExtendedPhotoView) v).getAttacher()
                        .setScale(getMinimumScale(), 0, 0, false);
            }
        };
        addOnLayoutChangeListener(layoutListener);
    }

    //region SCALE LEVEL
    //============ SCALE LEVEL: ============
    public void setPageCount(int count) {
        // Stored levels already include the old count. Dividing by mCount removes it before the
        // new count is applied, e.g. minimum 2 at count 2 becomes 3 at count 3. super is used so
        // the level is not multiplied a second time. A count of 0 zeroes the levels, and the next
        // change divides by zero.
        if (mCount != count) {
            super.setScaleLevels((getMinimumScale() * count) / mCount, (
                    getMediumScale() * count) / mCount, (getMaximumScale() * count) / mCount);
        }
        // Updated only after rescaling, because the rescale needs the old count.
        mCount = count;
    }

    @Override
    public void setMinimumScale(float minimumScale) {
        // The argument is per page. The stored value is the argument times the page count, e.g.
        // 1.5 with 2 pages stores 3.
        super.setMinimumScale(minimumScale * mCount);

        Log.d(TAG, "Minimum scale should be=" + super.getMinimumScale());
    }

    @Override
    public void setMediumScale(float mediumScale) {
        super.setMediumScale(mediumScale * mCount);
    }

    @Override
    public void setMaximumScale(float maximumScale) {
        super.setMaximumScale(maximumScale * mCount);
    }

    @Override
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // All three levels are multiplied together so they keep their relative order.
        super.setScaleLevels(minimumScale * mCount, mediumScale * mCount, maximumScale * mCount);
    }
    //endregion

    //Step 1: setting a new image
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image can leave the scale below the multiplied minimum, so the minimum is enforced
        // again.
        enforceMinScale();
    }

    //Step 2: setting the frame
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A frame change can also reset the scale, so the minimum is enforced after the parent has
        // applied the frame.
        enforceMinScale();
        return changed;
    }


    /**
     * Rescales the current view to the min scale if the current scale is smaller than it
     */
    private void enforceMinScale() {
        if (getScale() < getMinimumScale()) {
            Log.d(TAG, "Scale is:" + getScale() + "but minimum is:" + getMinimumScale());
            // Focus 0,0 and no animation make the view jump to the minimum at once.
            setScale(getMinimumScale(), 0, 0, false);
        }

    }
}
