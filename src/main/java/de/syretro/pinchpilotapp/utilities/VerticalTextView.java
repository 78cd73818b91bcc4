/*
 * Draws its text turned a quarter turn counterclockwise so it reads from bottom to top. onMeasure
 * lets the superclass measure the text, then stores the larger side as height and the smaller as
 * width in fields that onDraw uses to move and rotate the canvas.
 */
package de.syretro.pinchpilotapp.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An extended class of a TextView that draws a vertically oriented text.
 */
public class VerticalTextView extends AppCompatTextView {

    private int _height;
    private int _width;

    private final Rect _bounds = new Rect();

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // A measured 120 by 30 view becomes 30 wide and 120 tall; a view already taller than wide
        // keeps its size.
        if (height < width) {
            _height = width;
            _width = height;
        } else {
            _height = height;
            _width = width;
        }
        setMeasuredDimension(_width, _height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(_width, _height);
        // With the origin at the bottom-right corner, rotating by -90 degrees points the x-axis up
        // and the y-axis right, so text runs upward from the bottom edge.
        canvas.rotate(-90);

        final TextPaint paint = getPaint();
        // The bounds rectangle is a field reused on every draw rather than allocated each time.
        paint.setColor(getTextColors().getDefaultColor());
        final String text = text();
        paint.getTextBounds(text, 0, text.length(), _bounds);

        final int x = getCompoundPaddingLeft();
        // y is negative, putting the baseline left of the right edge: width 40 and text bounds 20
        // high give y of -10, centering the glyphs.
        final int y = (_bounds.height() - _width) / 2;
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    private String text() {
        return super.getText().toString();
    }
}
