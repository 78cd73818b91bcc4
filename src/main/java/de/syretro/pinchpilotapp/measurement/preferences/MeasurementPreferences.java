/*
 * Holds one mutable set of measurement settings: the sensor data rate, a block number and the auto
 * power-off time. It also holds the audio flag and an enable flag with limit and threshold values
 * for peak force, effective force, dynamic duration, total duration and static force. The
 * remaining settings are the timer settings, the last selected inspection and a user id. The
 * constructor is package-private, so instances are created within this package, for example by the
 * preference cache. Most fields have a getter and a setter that store and return values as given,
 * without checks; auto power-off time and the audio flag have only getters, so they keep their
 * constructed values.
 */
package de.syretro.pinchpilotapp.measurement.preferences;

import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

/**
 * Class to hold the measurement preferences that were selected by the user
 */
public class MeasurementPreferences {
    private static final String TAG = "MeasPref";

    /**
     * The cache substitutes ADC_EXT_RATE_500 for UNDEFINED when loading; setDataRate applies no
     * such check.
     */
    private SE3DataRate mDataRate;

    /**
     * Arrives as -1 from the cache when nothing is stored; it is advanced by increaseBlockNumber
     * and compared in equals.
     */
    private int mBlockNumber;

    /**
     * Parsed from a string by the cache, where any text starting with "0" is read as 0.
     */
    private int mAutoPowerOffTime;

    private boolean mAudioEnabled;

    private boolean mPeakForceEnabled;
    private float mPeakForceLimit;

    private boolean mEffForceEnabled;
    private float mEffectiveForceLimit;
    private float mEffectiveForceThreshold;

    private boolean mDynamicDurationEnabled;
    private float mDynamicDurationLimit;
    private float mDynamicDurationThreshold;

    private boolean mTotalDurationEnabled;
    private float mTotalDurationLimit;
    private float mTotalDurationThreshold;

    private boolean mStaticForceEnabled;
    private float mStaticForceStartThreshold;
    private float mStaticForceEndThreshold;
    private float mStaticForceDynamicStartThreshold;
    private float mStaticForceOscillation;

    /**
     * Replaceable as a whole through setTimerPreferences; the TimerPreferences object itself
     * offers no setters.
     */
    private TimerPreferences mTimerPreferences;

    private Inspection mLastInspection;

    /**
     * 0 when the cache found no stored id.
     */
    private long mUserId;

    /**
     * Consecutive parameters often share a type, so callers must match this order exactly; swapped
     * floats or booleans compile but land in the wrong field. Values are assigned as given with no
     * range checks, and object arguments are kept by reference.
     */
    MeasurementPreferences(SE3DataRate rate, int blockNumber, int autoPowerOffTime,
                           boolean audioEnabled, boolean peakForceEnabled, float peakForceLimit,
                           boolean effForceEnabled, float effectiveForceLimit, float effectiveForceThreshold,
                           boolean dynDurEnabled, float dynDurLimit, float dynDurThreshold,
                           boolean totDurEnabled, float totDurLimit, float totDurThreshold,
                           boolean staticForceEnabled, float staticForceStart, float staticForceEnd,
                           float staticForceDynamicStart, float staticForceOscillation,
                           TimerPreferences timerPreferences,
                           Inspection inspection, long userId){
        mDataRate = rate;
        mBlockNumber = blockNumber;
        mAutoPowerOffTime = autoPowerOffTime;
        mAudioEnabled = audioEnabled;
        mTimerPreferences = timerPreferences;

        mPeakForceEnabled = peakForceEnabled;
        mPeakForceLimit = peakForceLimit;

        mEffForceEnabled = effForceEnabled;
        mEffectiveForceLimit = effectiveForceLimit;
        mEffectiveForceThreshold = effectiveForceThreshold;

        mDynamicDurationEnabled = dynDurEnabled;
        mDynamicDurationLimit = dynDurLimit;
        mDynamicDurationThreshold = dynDurThreshold;

        mTotalDurationEnabled = totDurEnabled;
        mTotalDurationLimit = totDurLimit;
        mTotalDurationThreshold = totDurThreshold;

        mLastInspection = inspection;

        mUserId = userId;

        mStaticForceEnabled = staticForceEnabled;
        mStaticForceStartThreshold = staticForceStart;
        mStaticForceEndThreshold = staticForceEnd;
        mStaticForceDynamicStartThreshold = staticForceDynamicStart;
        mStaticForceOscillation = staticForceOscillation;
    }

    public SE3DataRate getDataRate() {
        return mDataRate;
    }

    public void setDataRate(SE3DataRate dataRate) {
        this.mDataRate = dataRate;
    }

    public int getBlockNumber() {
        return mBlockNumber;
    }

    /**
     * Counts up by one but wraps to 0 instead of overflowing: 5 becomes 6, -1 becomes 0, and
     * Integer.MAX_VALUE (2147483647) becomes 0 rather than Integer.MIN_VALUE.
     */
    public void increaseBlockNumber(){
        if(mBlockNumber < Integer.MAX_VALUE){
            mBlockNumber++;
        } else {
            mBlockNumber = 0;
        }
    }

    public boolean isPeakForceEnabled() {
        return mPeakForceEnabled;
    }

    public void setPeakForceEnabled(boolean mPeakForceEnabled) {
        this.mPeakForceEnabled = mPeakForceEnabled;
    }

    public boolean isAudioEnabled() {
        return mAudioEnabled;
    }

    public float getPeakForceLimit() {
        return mPeakForceLimit;
    }

    public void setPeakForceLimit(float mPeakForceLimit) {
        this.mPeakForceLimit = mPeakForceLimit;
    }

    public boolean isEffForceEnabled() {
        return mEffForceEnabled;
    }

    public void setEffForceEnabled(boolean mEffForceEnabled) {
        this.mEffForceEnabled = mEffForceEnabled;
    }

    public float getEffectiveForceLimit() {
        return mEffectiveForceLimit;
    }

    public void setEffectiveForceLimit(float mEffectiveForceLimit) {
        this.mEffectiveForceLimit = mEffectiveForceLimit;
    }

    public float getEffectiveForceThreshold() {
        return mEffectiveForceThreshold;
    }

    public void setEffectiveForceThreshold(float mEffectiveForceThreshold) {
        this.mEffectiveForceThreshold = mEffectiveForceThreshold;
    }

    public TimerPreferences getTimerPreferences() {
        return mTimerPreferences;
    }

    public void setTimerPreferences(TimerPreferences timerPreferences) {
        this.mTimerPreferences = timerPreferences;
    }

    public boolean isDynamicDurationEnabled() {
        return mDynamicDurationEnabled;
    }

    public void setDynamicDurationEnabled(boolean mDynamicDurationEnabled) {
        this.mDynamicDurationEnabled = mDynamicDurationEnabled;
    }

    public float getDynamicDurationLimit() {
        return mDynamicDurationLimit;
    }

    public void setDynamicDurationLimit(float mDynamicDurationLimit) {
        this.mDynamicDurationLimit = mDynamicDurationLimit;
    }

    public float getDynamicDurationThreshold() {
        return mDynamicDurationThreshold;
    }

    public void setDynamicDurationThreshold(float mDynamicDurationThreshold) {
        this.mDynamicDurationThreshold = mDynamicDurationThreshold;
    }

    public boolean isTotalDurationEnabled() {
        return mTotalDurationEnabled;
    }

    public void setTotalDurationEnabled(boolean mTotalDurationEnabled) {
        this.mTotalDurationEnabled = mTotalDurationEnabled;
    }

    public float getTotalDurationLimit() {
        return mTotalDurationLimit;
    }

    public void setTotalDurationLimit(float mTotalDurationLimit) {
        this.mTotalDurationLimit = mTotalDurationLimit;
    }

    public float getTotalDurationThreshold() {
        return mTotalDurationThreshold;
    }

    public void setTotalDurationThreshold(float mTotalDurationThreshold) {
        this.mTotalDurationThreshold = mTotalDurationThreshold;
    }

    public void setStaticForceEnabled(final boolean staticForceEnabled) {
        this.mStaticForceEnabled = staticForceEnabled;
    }

    public boolean isStaticForceEnabled() {
        return mStaticForceEnabled;
    }

    public void setStaticForceStartThreshold(final float staticForceStartThreshold) {
        this.mStaticForceStartThreshold = staticForceStartThreshold;
    }

    public float getStaticForceStartThreshold() {
        return mStaticForceStartThreshold;
    }

    public void setStaticForceEndThreshold(final float staticForceEndThreshold) {
        this.mStaticForceEndThreshold = staticForceEndThreshold;
    }

    public float getStaticForceEndThreshold() {
        return mStaticForceEndThreshold;
    }

    public void setStaticForceDynamicStartThreshold(final float staticForceDynamicStartThreshold) {
        this.mStaticForceDynamicStartThreshold = staticForceDynamicStartThreshold;
    }

    public float getStaticForceDynamicStartThreshold() {
        return mStaticForceDynamicStartThreshold;
    }

    public void setStaticForceOscillation(final float staticForceOscillation) {
        this.mStaticForceOscillation = staticForceOscillation;
    }

    public float getStaticForceOscillation() {
        return mStaticForceOscillation;
    }

    /**
     * Stores the value as given; unlike increaseBlockNumber it applies no wrap, and negative
     * numbers are accepted.
     */
    public void setBlockNumber(final int blockNumber) {
        this.mBlockNumber = blockNumber;
    }

    public Inspection getLastInspection() {
        return mLastInspection;
    }

    public void setLastInspection(final Inspection lastInspection) {
        this.mLastInspection = lastInspection;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(final long userId) {
        this.mUserId = userId;
    }

    public int getAutoPowerOffTime(){
        return mAutoPowerOffTime;
    }

    /**
     * Equality looks only at the block number and the data rate; limits, thresholds, flags, timer
     * settings, inspection and user id are ignored. Two instances with block 3 and the same rate
     * are therefore equal even if their peak force limits differ. A null rate on the other
     * instance gives false, even when this instance's rate is also null.
     */
    @Override
    public boolean equals(Object other){
        if(other instanceof MeasurementPreferences){
            MeasurementPreferences otherPref = (MeasurementPreferences) other;
            if(otherPref.getBlockNumber() != this.mBlockNumber){
                return false;
            }
            SE3DataRate otherRate = otherPref.getDataRate();
            return otherRate != null && otherRate.equals(this.getDataRate());
        }
        return false;
    }
}
