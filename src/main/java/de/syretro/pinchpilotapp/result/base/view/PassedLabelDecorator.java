/*
 * Styles a TextView as a status badge. During a measurement it shows a neutral background, the
 * live-measuring text and a blinking animation. Afterwards it switches to a failed, no-result or
 * passed look, depending on the result type.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

public class PassedLabelDecorator {

    private final TextView mDecoratedView;
    private final Context mContext;
    private Animation mBlinkAnim;

    public PassedLabelDecorator(TextView view, Context context){
        mDecoratedView = view;
        mContext = context;
        // Loaded once and reused each time showLiveLabel starts the blink.
        mBlinkAnim = AnimationUtils.loadAnimation(mContext, R.anim.blink_animation);
    }

    public void showLiveLabel(){
        mDecoratedView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.neutral_drawable));
        mDecoratedView.setText(mContext.getString(R.string.live_measuring));
        mDecoratedView.startAnimation(mBlinkAnim);
    }

    public void setLabelAccordingToResult(MeasurementResultType result){
        // Stops the blink started by showLiveLabel before the static look is set; this happens for
        // every result value.
        mDecoratedView.clearAnimation();
        switch (result){
            case NOT_OK:
                mDecoratedView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.failed_drawable));
                mDecoratedView.setText((mContext.getString(R.string.failed)));
                break;
            case NOT_TESTED:
                mDecoratedView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.neutral_drawable));
                mDecoratedView.setText(mContext.getString(R.string.no_result));
                break;
            case OK:
                mDecoratedView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.passed_drawable));
                mDecoratedView.setText(mContext.getString(R.string.passed));
                break;
            // Any other value keeps the current background and text, though the blink has already
            // stopped.
            default:
                break;
        }
    }
}
