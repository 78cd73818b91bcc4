/*
 * Keeps one process-wide copy of the report settings: report language, e-mail address and whether
 * to add the user signature. They are read from the default SharedPreferences under keys taken
 * from string resources. loadPreferences must run before any getter or savePreferences, since the
 * getters dereference mPreferences and saving uses mSharedPreferences, and both stay null until
 * then. getLoaded tells whether loading has happened, and savePreferences writes the current
 * values back under the same keys.
 */
package de.syretro.pinchpilotapp.report.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;

import java.util.Locale;

/**
 * Singleton Cache for all information that is needed in the report control
 */
public class ReportPreferenceCache {

    /**
     * Created on the first getInstance call and then shared by every caller through the static
     * field.
     */
    private static ReportPreferenceCache sInstance;
    private ReportPreferences mPreferences;
    private SharedPreferences mSharedPreferences;


    private ReportPreferenceCache() {
    }


    public static ReportPreferenceCache getInstance() {
        if (sInstance == null) {
            sInstance = new ReportPreferenceCache();
        }
        return sInstance;
    }

    public void loadPreferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Argument order follows the ReportPreferences constructor: locale, then address, then
        // signature flag.
        mPreferences = new ReportPreferences(loadReportLanguage(context), loadAddress(context), loadUserSignature(context));
    }

    public String getEmailAddress() {
        return mPreferences.getEmailAddress();
    }


    public Locale getLocale() {
        return mPreferences.getReportLocale();
    }


    public Boolean getAddUserSignature() {return mPreferences.getUserSignature();}

    /**
     * Only the language code of the locale is stored, so a country part is lost on a round trip:
     * Locale("de","DE") is saved as "de" and reloaded as Locale("de"). apply writes to disk
     * asynchronously.
     */
    public void savePreferences(Context context) {
        mSharedPreferences.edit()
                .putString(context.getString(R.string.preference_mail_address_key), mPreferences.getEmailAddress())
                .putBoolean(context.getString(R.string.preference_customer_signature_key), mPreferences.getUserSignature())
                .putString(context.getString(R.string.preference_language_report_key), mPreferences.getReportLocale()
                        .getLanguage())
                .apply();

    }

    private String loadAddress(Context context) {
        return mSharedPreferences.getString(context.getString(R.string.preference_mail_address_key), "");
    }

    private Locale loadReportLanguage(Context context) {
        // Falls back to "en" when the key is absent, so a fresh install produces English reports.
        String reportLanguageString = (mSharedPreferences.getString(context.getString(R.string.preference_language_report_key), "en"));

        return new Locale(reportLanguageString);
    }

    private Boolean loadUserSignature(Context context) {
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_customer_signature_key), false);
    }

    /**
     * Turns true after the first loadPreferences call and stays true after that.
     */
    public boolean getLoaded() {
        return mPreferences != null;
    }
}
