/*
 * Records one force trace: each added sample goes into a plain value list and, as a chart Entry
 * whose x is derived from its position and the sampling rate, into a parallel entry list. Both
 * lists are synchronized wrappers, so single adds and reads from different threads do not
 * interleave inside one list. Flags for checked, saved and disposable are set by callers, and
 * toText exports the trace as a header line followed by one value per line.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.DateFormatter;
import de.syretro.pinchpilotapp.utilities.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model Class for Single Measurements
 */

public class SingleMeasurement extends ForceMeasurement {

    private static final String TAG = "SingleMeasurement";

    private long mMeasureTime;
    private MeasurementValue mMaxValue;
    private boolean mIsChecked;
    private boolean mIsSaved;
    private boolean mIsDisposable;
    private float mSamplingRate;

    private List<Double> mData;
    private List<Entry> mDataEntries;


    /**
     * Allocates no data lists, so addData, getData, getDataPoints and toText need an instance
     * built by the timed constructor.
     */
    public SingleMeasurement() {
        mMeasureTime = 0;
        mIsChecked = false;
        mIsSaved = false;
        mSamplingRate = 0;
    }

    public SingleMeasurement(long measureTime, float sampleRate) {
        mMaxValue = null;
        mMeasureTime = measureTime;
        //the measurement is empty at creation and can be disposed
        mIsDisposable = true;

        // Each single add, get or size call is atomic, but the two lists are not locked together.
        mData = Collections.synchronizedList(new ArrayList<Double>());
        mDataEntries = Collections.synchronizedList(new ArrayList<Entry>());
        mSamplingRate = sampleRate;
    }

    /**
     * Returns a new array, so samples added later do not appear in it.
     */
    public Double[] getDataAsArray() {
        return mData.toArray(new Double[]{});
    }

    public List<Double> getData() {
        return mData;
    }

    public int getEntrySize(){
        return mDataEntries.size();
    }

    /**
     * On an empty list this asks for index -1, which getDataPoint logs and answers with null.
     */
    public Entry getLastElement(){
        return getDataPoint(mDataEntries.size()-1);
    }

    public List<Entry> getDataPoints() {
        return mDataEntries;
    }

    /**
     * Out-of-range indexes are logged and give null instead of throwing.
     */
    public Entry getDataPoint(int index) {
        Entry entryToReturn = null;
        try {
            entryToReturn = mDataEntries.get(index);
        } catch (IndexOutOfBoundsException e) {
            CLog.e(TAG, new Throwable("getDataPoint: index " + index + " out of bounds - size " + mDataEntries.size()));
        }

        return entryToReturn;
    }

    private Entry createNewEntry(int index, float value) {
        // x = (index - 1) / rate; at rate 10 the 1st sample lands at 0.0 and the 11th at 1.0.
        return new Entry(((float) (index - 1)) / mSamplingRate, value);
    }

    public void addData(Double mNewData) {
        // The value is appended first so the new list size is its 1-based position, which
        // createNewEntry turns into x; the entry's y is that same value as a float.
        Collections.addAll(mData, mNewData);
        Collections.addAll(mDataEntries, createNewEntry(mData.size(), mData.get(mData.size() - 1).floatValue()));
    }

    /**
     * Shifts every entry's x by startTime, so -0.5 moves a sample at 0.0 to -0.5; the values in
     * mData stay unchanged.
     */
    public void setStartTime(float startTime) {
        for (Entry e : mDataEntries) {
            e.setX(e.getX() + startTime);
        }
    }

    public MeasurementValue getMax() {
        return mMaxValue;
    }

    public String getMeasureDate() {
        return DateFormatter.formatToLocaleDate(mMeasureTime);
    }

    public String getMeasureTime() {
        return DateFormatter.formatToLocaleTime(mMeasureTime);
    }

    public long getTime() {
        return mMeasureTime;
    }

    public float getSampleRate() {
        return mSamplingRate;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isChecked() {
        return mIsChecked;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isIsSaved() {
        return mIsSaved;
    }

    public boolean isDisposable() {
        return mIsDisposable;
    }

    public void setIsDisposable(boolean isDisposable) {
        mIsDisposable = isDisposable;
    }

    public void setIsSaved(boolean mIsSaved) {
        this.mIsSaved = mIsSaved;
    }

    /**
     * Builds export text: a header of date, time and rate with " SPS", each followed by a
     * semicolon, then each sample on its own line in insertion order.
     */
    public String toText() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getMeasureDate());
        stringBuilder.append(';');
        stringBuilder.append(getMeasureTime());
        stringBuilder.append(';');
        stringBuilder.append(NumberFormatter.formatToLocaleString(Float.valueOf(mSamplingRate), 1));
        stringBuilder.append(" SPS");
        stringBuilder.append(';');
        stringBuilder.append('\n');

        for (Double value : mData) {
            stringBuilder.append(NumberFormatter.formatToLocaleString(value, 1));
            stringBuilder.append('\n');
        }

        return stringBuilder.toString();
    }
}
