/*
 * Restricts a summary-formatting text preference to numeric entry by switching the dialog's edit
 * field to a decimal number keyboard each time that field is bound.
 */
package de.syretro.pinchpilotapp.settings.view.components;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Generic number edittext setting preferences
 * <p>
 */
@SuppressWarnings("WeakerAccess")
public class NumberEditTextPreference extends SummaryTextPreference {

    /**
     * constructor calls super constructor and set numeric edit text listener
     *
     * @param context
     * @param attrs
     */
    public NumberEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnBindEditTextListener(
                new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(
                            EditText editText) {
                        // Adding TYPE_NUMBER_FLAG_DECIMAL to TYPE_CLASS_NUMBER lets one decimal
                        // point be typed, so 12.5 is accepted; without it only whole numbers fit.
                        editText.setInputType(
                                InputType.TYPE_CLASS_NUMBER |
                                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });
    }
}
