package de.syretro.pinchpilotapp.utilities;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.syretro.pinchpilotapp.R;

/**
 * Allows easy and short access to feedback postings
 * <p>
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class FeedbackMessage {
    /**
     * Debugging tag
     */
    private static final String TAG = "FeedbackMessage";

    /**
     * Post a short snackbar feedback
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param text - text to display as message
     */
    public static void post(View rootView, String text) {
        // Snackbar.make walks up from rootView to a suitable parent and throws if it finds none,
        // so rootView must be inside an attached view hierarchy.
        Snackbar feedback = Snackbar.make(rootView, text, Snackbar.LENGTH_SHORT);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Post a short snackbar feedback with custom text height
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param text - text to display as message
     * @param multilines - maximum lines of text to display
     */
    public static void postMultiLine(View rootView, String text, int multilines) {
        Snackbar feedback = Snackbar.make(rootView, text, Snackbar.LENGTH_SHORT);
        // snackbar_text is the Material library's message TextView. multilines sets its maximum
        // line count.
        TextView tv = feedback.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(multilines);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Post a short snackbar feedback
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param stringID - reference to text resource to display as message
     */
    public static void post(View rootView, int stringID, Context context) {
        Snackbar feedback = Snackbar.make(rootView, context.getString(stringID), Snackbar.LENGTH_SHORT);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Post a long duration snackbar feedback
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param text - text to display as message
     */
    public static void postLong(View rootView, String text) {
        Snackbar feedback = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Post a long duration snackbar feedback
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param text - text to display as message
     * @param multilines - maximum lines of text to display
     */
    public static void postLongMultiLine(View rootView, String text, int multilines) {
        Snackbar feedback = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        TextView tv = feedback.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(multilines);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Post a long duration snackbar feedback
     *
     * @param rootView - rootView the snackbar should be assigned to
     * @param stringID - reference to text resource to display as message
     */
    public static void postLong(View rootView, int stringID, Context context) {

        Snackbar feedback = Snackbar.make(rootView, context.getString(stringID), Snackbar.LENGTH_LONG);
        centerTextInSnackbar(feedback);
        feedback.show();
    }

    /**
     * Sets the animation mode of the snackbar and centers the text inside
     *
     * @param snackbar - the snackbar instance that should be centered
     */
    private static void centerTextInSnackbar(Snackbar snackbar) {

        // Slide instead of the library's default fade animation.
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

        // From M on, text alignment centers the message; older versions fall back to horizontal
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
