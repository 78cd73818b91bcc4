package de.syretro.pinchpilotapp.settings.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * Generic text edittext preference with a change listener for updating the shown summary dynamically
 * <p>
 */
@SuppressWarnings("WeakerAccess")
public class SummaryTextPreference extends EditTextPreference {

    /**
     * original summary string, containing format string (to display value of the preference dynamically)
     */
    private String mSummary;

    /**
     * standard constructor calls super and fetches the current, if any, summary text from preference in
     * constructor
     *
     * @param context
     * @param attrs
     */
    public SummaryTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mSummary is still null here, so getSummary returns the unformatted summary from the
        // attributes. That text is kept as the format template.
        mSummary = getSummary().toString();
    }

    /**
     * override getSummary of super to return the set or newly defined summary with formatted value
     *
     * @return summary
     */
    @Override
    public CharSequence getSummary() {
        if (mSummary != null) {
            // E.g. template "%s km" with text "12" gives "12 km". With no text set, %s prints
            // "null". A template without a specifier is shown unchanged.
            return String.format(mSummary, getText());
        } else {
            return super.getSummary();
        }
    }
}
