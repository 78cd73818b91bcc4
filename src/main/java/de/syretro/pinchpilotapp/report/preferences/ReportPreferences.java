/*
 * Immutable holder for the report settings: locale, e-mail address and signature flag. The
 * no-argument constructor gives English, an empty address and no signature, which matches the
 * defaults ReportPreferenceCache uses when a key is missing.
 */
package de.syretro.pinchpilotapp.report.preferences;

import java.util.Locale;

public class ReportPreferences {

    private Locale mReportLocale;
    private String mEmailAddress;
    private Boolean mUserSignature;


    public ReportPreferences() {
        mEmailAddress = "";
        mReportLocale = new Locale("en");
        mUserSignature = false;
    }

    public ReportPreferences(Locale language, String emailAddress, Boolean signature) {
        mReportLocale = language;
        mEmailAddress = emailAddress;
        mUserSignature = signature;
    }


    public Locale getReportLocale() {
        return mReportLocale;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }


    public Boolean getUserSignature() {
        return mUserSignature;
    }
}
