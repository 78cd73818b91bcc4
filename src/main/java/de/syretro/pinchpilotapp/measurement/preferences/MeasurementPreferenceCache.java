/*
 * Keeps one shared MeasurementPreferences instance and moves it between the app's default
 * SharedPreferences and memory. loadPreferences binds the SharedPreferences handle and builds a
 * fresh MeasurementPreferences from one private reader per setting, each reader supplying a
 * default when its key is absent. savePreferences writes part of those values back. Every caller
 * of getInstance shares the same held preferences and SharedPreferences handle. loadPreferences
 * must run before savePreferences, and loadPreferences or setPreferences must run before
 * increaseBlockNumber, because those methods dereference fields that start out null.
 */
package de.syretro.pinchpilotapp.measurement.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Singleton to store measurement-preferences
 */
public class MeasurementPreferenceCache {

    private static final String TAG = "MeasPrefCache";

    private static MeasurementPreferenceCache sInstance = null;

    /**
     * Null until loadPreferences or setPreferences assigns it. Either call replaces the whole
     * object, so references taken earlier from getPreferences keep pointing at the old instance.
     */
    private MeasurementPreferences mPreferences;
    /**
     * Assigned only in loadPreferences, not in setPreferences, so savePreferences still needs an
     * earlier loadPreferences call.
     */
    private SharedPreferences mSharedPreferences;

    private MeasurementPreferenceCache(){}

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MeasurementPreferenceCache getInstance(){
        if(sInstance == null){
            sInstance = new MeasurementPreferenceCache();
        }
        return sInstance;
    }

    public MeasurementPreferences getPreferences() {
        return mPreferences;
    }

    public void setPreferences(final MeasurementPreferences preferences) {
        this.mPreferences = preferences;
    }

    /**
     * Changes only the in-memory value; the new block number reaches storage only when
     * savePreferences writes it.
     */
    public void increaseBlockNumber(){
        mPreferences.increaseBlockNumber();
    }

    public void loadPreferences(final Context context){
        // Assigned before the constructor call because every load helper below reads
        // mSharedPreferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Arguments are positional and many neighbours share a type, with float after float and
        // boolean after boolean, so a reordering here or in the constructor still compiles but
        // silently swaps settings. A present but non-numeric value for any float reader or the
        // auto-power-off reader throws NumberFormatException out of this call, since only the
        // timer reader catches it.
        mPreferences = new MeasurementPreferences(loadRate(context),
                        loadBlockNumber(context),
                        loadAutoPowerOffTime(context),
                        loadAudioEnabled(context),
                        loadPeakForceEnabled(context),
                        loadPeakForceLimit(context),
                        loadEffectiveForceEnabled(context),
                        loadEffectiveForceLimit(context),
                        loadEffectiveForceThresholds(context),
                        loadDynamicTimeEnabled(context),
                        loadDynamicTimeLimit(context),
                        loadDynamicTimeThresholds(context),
                        loadTotalTimeEnabled(context),
                        loadTotalTimeLimit(context),
                        loadTotalTimeThresholds(context),
                        loadStaticForceEnabled(context),
                        loadStaticForceStartThreshold(context),
                        loadStaticForceEndThreshold(context),
                        loadStaticForceDynamicStartThreshold(context),
                        loadStaticForceOscillation(context),
                        loadTimerPreferences(context),
                        loadLastInspection(context),
                        loadUserID(context));
    }

    /**
     * Writes the data rate, the peak and effective force settings, the static force settings, the
     * block number, the last inspection and the user id. Auto power-off, audio, dynamic time,
     * total time and timer values are not written here. Floats are stored as strings via
     * String.valueOf (400.0f becomes "400.0") so the loaders can parse them back with
     * Float.valueOf. apply() updates the in-memory SharedPreferences at once, writes to disk in
     * the background and reports no failure.
     */
    public void savePreferences(final Context context){
        mSharedPreferences.edit()
                .putString(context.getString(R.string.preference_data_rate_key), mPreferences.getDataRate().toString())
                .putBoolean(context.getString(R.string.preference_quick_peak_enable_key), mPreferences.isPeakForceEnabled())
                .putBoolean(context.getString(R.string.preference_effective_force_enable_key), mPreferences.isEffForceEnabled())
                .putString(context.getString(R.string.preference_quick_peak_value_key), String.valueOf(mPreferences.getPeakForceLimit()))
                .putString(context.getString(R.string.preference_effective_force_value_key), String.valueOf(mPreferences.getEffectiveForceLimit()))
                .putString(context.getString(R.string.preference_effective_force_thresh_key), String.valueOf(mPreferences.getEffectiveForceThreshold()))
                .putBoolean(context.getString(R.string.preference_static_force_enable_key), mPreferences.isStaticForceEnabled())
                .putString(context.getString(R.string.preference_static_force_start_threshold_key), String.valueOf(mPreferences.getStaticForceStartThreshold()))
                .putString(context.getString(R.string.preference_static_force_end_threshold_key), String.valueOf(mPreferences.getStaticForceEndThreshold()))
                .putString(context.getString(R.string.preference_static_force_dynamic_start_threshold_key), String.valueOf(mPreferences.getStaticForceDynamicStartThreshold()))
                .putString(context.getString(R.string.preference_static_force_oscillation_key), String.valueOf(mPreferences.getStaticForceOscillation()))
                .putInt(context.getString(R.string.preference_block_number_key), mPreferences.getBlockNumber())
                .putString(context.getString(R.string.preference_last_selected_insp), mPreferences.getLastInspection().toPreference())
                .putLong(context.getString(R.string.preference_user_id_key), mPreferences.getUserId())
                .apply();
    }

    /**
     * When nothing is stored, the default is the string form of ADC_EXT_RATE_500. A parse result
     * of UNDEFINED is also replaced by ADC_EXT_RATE_500, so the returned rate is never UNDEFINED.
     */
    private SE3DataRate loadRate(final Context context){
        SE3DataRate rate = SE3DataRate.parseString(mSharedPreferences.getString(
                context.getString(R.string.preference_data_rate_key), SE3DataRate.ADC_EXT_RATE_500.toString()));
        return (rate == SE3DataRate.UNDEFINED) ? SE3DataRate.ADC_EXT_RATE_500 : rate;
    }

    /**
     * Defaults to -1 when nothing is stored, so the first increaseBlockNumber after that yields 0.
     */
    private int loadBlockNumber(final Context context){
        return mSharedPreferences.getInt(context.getString(R.string.preference_block_number_key), -1);
    }

    private String loadUser(final Context context) {
        return mSharedPreferences.getString(context.getString(R.string.preference_user_key), "");
    }

    /**
     * Returns 0 when no id is stored; the boxed Long is unboxed into the constructor's long
     * parameter.
     */
    private Long loadUserID(final Context context) {
        return mSharedPreferences.getLong(context.getString(R.string.preference_user_id_key), 0L);
    }

    /**
     * The value is stored as a string, with "120" as the default. Any text beginning with "0" is
     * collapsed to "0" before parsing, so "0", "00" and "015" all give 0, while "120" gives 120.
     * Other non-integer text, including an empty string, makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private int loadAutoPowerOffTime(final Context context){
        String timeString = mSharedPreferences.getString(context.getString(R.string.preference_auto_poweroff_key), "120");
        timeString = timeString.startsWith("0") ? "0" : timeString;
        return Integer.parseInt(timeString);
    }

    private boolean loadAudioEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_audio_key), true);
    }

    private boolean loadPeakForceEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_quick_peak_enable_key), true);
    }

    /**
     * Like the other float readers, this parses the stored string with Float.valueOf and uses the
     * quoted default only when the key is absent.
     */
    private float loadPeakForceLimit(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_quick_peak_value_key), "400.0"));
    }

    private boolean loadEffectiveForceEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_effective_force_enable_key), false);
    }

    private float loadEffectiveForceLimit(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_effective_force_value_key), "100.0"));
    }

    private float loadEffectiveForceThresholds(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_effective_force_thresh_key), "25.0"));
    }

    private boolean loadDynamicTimeEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_dynamic_time_enable_key), false);
    }

    private float loadDynamicTimeLimit(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_dynamic_time_value_key), "2.0"));
    }

    private float loadDynamicTimeThresholds(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_dynamic_time_thresh_key), "25.0"));
    }

    private boolean loadStaticForceEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_static_force_enable_key), false);
    }

    private float loadStaticForceStartThreshold(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_static_force_start_threshold_key), "150.0"));
    }

    private float loadStaticForceEndThreshold(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_static_force_end_threshold_key), "25.0"));
    }

    private float loadStaticForceDynamicStartThreshold(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_static_force_dynamic_start_threshold_key), "150.0"));
    }

    private float loadStaticForceOscillation(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_static_force_oscillation_key), "1.0"));
    }

    private boolean loadTotalTimeEnabled(final Context context){
        return mSharedPreferences.getBoolean(context.getString(R.string.preference_total_time_enable_key), false);
    }

    private float loadTotalTimeLimit(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_total_time_value_key), "10.0"));
    }

    private float loadTotalTimeThresholds(final Context context){
        return Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_total_time_thresh_key), "5.0"));
    }

    /**
     * Reads the stored text, empty when absent, and leaves its interpretation to
     * Inspection.fromPreference. savePreferences stores the matching toPreference output under the
     * same key.
     */
    private Inspection loadLastInspection(final Context context){
        String name = mSharedPreferences.getString(context.getString(R.string.preference_last_selected_insp), "");
        return Inspection.fromPreference(name);
    }

    /**
     * Each of the four numbers is parsed in its own try block. A malformed string is logged and
     * replaced by the same default used for an absent key: 5.0 for threshold and maximum duration,
     * 0.5 for start and stop duration. One bad entry therefore leaves the others intact. Values
     * are parsed as float and then widened to double, so a stored "0.1" becomes about
     * 0.10000000149 rather than exactly 0.1.
     */
    private TimerPreferences loadTimerPreferences(final Context context){
        boolean enabled = mSharedPreferences.getBoolean(context.getString(R.string.preference_timing_enabled_key), false);

        double threshold;
        double startDur;
        double stopDur;
        double maxDur;

        try {
            threshold = Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_timing_total_threshold_key), "5.0").trim());
        } catch (NumberFormatException nfe){
            CLog.i(TAG, "loadTimerPreferences: wrong format - taking default value of threshold");
            threshold = 5.0;
        }

        try {
            startDur = Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_timing_start_dur_key), "0.5").trim());
        } catch (NumberFormatException nfe){
            CLog.i(TAG, "loadTimerPreferences: wrong format - taking default value of startDur");
            startDur = 0.5;
        }

        try {
            stopDur = Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_timing_stop_dur_key), "0.5").trim());
        } catch (NumberFormatException nfe){
            stopDur = 0.5;
            CLog.i(TAG, "loadTimerPreferences: wrong format - taking default value of stopDur");
        }

        try {
            maxDur = Float.valueOf(mSharedPreferences.getString(context.getString(R.string.preference_timing_total_dur_key), "5.0").trim());
        } catch (NumberFormatException nfe){
            maxDur = 5.0;
            CLog.i(TAG, "loadTimerPreferences: wrong format - taking default value of maxDur");
        }

        // The constructor takes maxDur before stopDur (maxTotalDuration, then endDuration), which
        // differs from the order the locals are read in.
        return new TimerPreferences(enabled, threshold, startDur, maxDur, stopDur);
    }
}
