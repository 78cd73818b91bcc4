/*
 * Buffers the values of a live measurement in a singleton created on first use. While the running
 * flag is set, addToUnsavedValues queues each incoming value, passes it through the optional FIR
 * filter, adds a chart Entry and tracks the maximum. trimData cuts the queue down to a chosen
 * index window, and getMeasurementValuesAsDoubleList reads that trimmed copy instead of the raw
 * queue. Observers learn of running-state changes, new values and a full queue through runnables
 * posted to MainThreadExecutor, after the observer set is copied under a lock. setSamplingRate
 * must be called before values arrive, because it turns indices into chart x positions.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;
import de.syretro.pinchpilotapp.guideline.filter.FIRFilter;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementTimer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class MeasurementValueCache implements MeasurementValueCacheObservable {

    private static final String TAG = "MeasurementValueCache";
    /**
     * Upper bound of the unsaved-value queue; when the queue is full, addToUnsavedValues stops and
     * reports onQueueFull.
     */
    private static final int MEASUREMENT_BUFFER_CAPACITY = 496000;
    private static MeasurementValueCache sInstance;

    private Set<MeasurementValueCacheObserver> mObservers;

    /**
     * Raw values in arrival order; trimData and pollUnsavedValue remove values from its head.
     */
    private LinkedBlockingQueue<MeasurementValue> mUnsavedMeasurementValues = new LinkedBlockingQueue<>(MEASUREMENT_BUFFER_CAPACITY);
    /**
     * Chart points added alongside the queue, with x = (index - 1) / sampling rate.
     */
    private ArrayList<Entry> mChartValues = new ArrayList<>();
    /**
     * Filled by trimData; while it is non-empty, it replaces the queue as the source for
     * getMeasurementValuesAsDoubleList.
     */
    private List<MeasurementValue> mTrimmedData = new ArrayList<>();
    private FIRFilter mRecordFilter;
    private boolean mIsRunning = false;
    /**
     * Double.MIN_VALUE is the smallest positive double, so only values above zero can replace this
     * starting maximum; index -1 marks that no value has been seen.
     */
    private MeasurementValue mMaxValue = new MeasurementValue(Double.MIN_VALUE, -1);
    private MeasurementTimer mTimer;
    /**
     * At 0, the float division in createNewEntry gives NaN for index 1 and infinity for larger
     * indices.
     */
    private float mSamplingRate = 0.0f;

    private final Object BLOCKINGOBJECT = new Object();

    private MeasurementValueCache() {
    }

    public static MeasurementValueCache getInstance() {
        if (sInstance == null) sInstance = new MeasurementValueCache();
        return sInstance;
    }

    /**
     * Passes values to MeasurementValues after conversion
     *
     * @param values value collection to be inserted
     */
    public void addToUnsavedValues(Collection<MeasurementValue> values) {

        // An empty batch is logged and dropped without notifying observers.
        if (values.isEmpty()) {
            CLog.i(TAG, "addToUnsavedValues: parameter contains no values. collection untouched.");
            return;
        }

        // Values that arrive while stopped are discarded, not buffered.
        if (!isLiveMeasurementRunning()) {
            CLog.d(TAG, "Measurement values while live measurement is stopped");
            return;
        }

        for (MeasurementValue value : values) {
            // offer does not block; on a full queue, the rest of the batch is dropped, values
            // already queued stay, and observers get onQueueFull but no onValueChanged.
            if (!mUnsavedMeasurementValues.offer(value)) {
                CLog.e(TAG, new Throwable("addToUnsavedValues: queue full - aborting measurement"));
                notifyQueueFull();
                return;
            }

            // Filtering happens after the value is queued, but it changes that same object, so the
            // queue, the chart and the maximum all hold the filtered value.
            if (mRecordFilter != null) {
                double filteredValue = mRecordFilter.filter(value.getValue());
                value.setValue(filteredValue);
            }

            // Example: at a sampling rate of 100, index 1 maps to x 0 and index 101 to x 1.0.
            Entry entry = createNewEntry(value.getIndexNumber(), (float) value.getValue());

            mChartValues.add(entry);

            // The strict comparison keeps the earliest of several equal maxima.
            if (value.getValue() > mMaxValue.getValue())
                mMaxValue = value;
        }

        // One notification per batch, not one per value.
        notifyValueChange();


    }

    /**
     * call to get measurement values represented by a double list
     *
     * @return List of double values
     */
    public ArrayList<Double> getMeasurementValuesAsDoubleList() {

        ArrayList<Double> doubleList = new ArrayList<>();

        Iterator<MeasurementValue> iterator = null;

        // Uses the raw queue until trimData has produced a non-empty window; iterating the queue
        // reads values without removing them.
        if (mTrimmedData == null || mTrimmedData.size() <= 0) {
            iterator = mUnsavedMeasurementValues.iterator();
        } else {
            iterator = mTrimmedData.iterator();
        }

        // iterator for the saved measurement values
        // Iterator to <MeasurementValue>, so the MeasurementValues will be added to the doubleList
        while (iterator.hasNext()) {
            doubleList.add(iterator.next().getValue());
        }
        return doubleList;
    }

    /**
     * call to get measurement values represented by an Entry Arraylist
     *
     * @return Chartvalues saved in MeasurementValueCache
     */
    public ArrayList<Entry> getMeasurementValuesAsEntryList() {

        // Returns the live list itself while running, and an empty list otherwise, even if chart
        // values were collected before stopping.
        if (isLiveMeasurementRunning()) {
            return mChartValues;
        }

        return new ArrayList<Entry>(0);

    }

    /**
     * Called to reset measurement values
     */
    public void resetMeasurementValues() {
        CLog.d(TAG, "resetMeasurementValues: measurement values cleared: " + mUnsavedMeasurementValues.size());

        // Clears all buffered data and the maximum, but leaves the running flag, filter, timer and
        // sampling rate as they are, and notifies no one.
        mUnsavedMeasurementValues.clear();
        mChartValues.clear();
        mTrimmedData.clear();
        mMaxValue = new MeasurementValue(Double.MIN_VALUE, -1);
    }

    private Entry createNewEntry(int indexNumber, float value) {

        return new Entry((float) (indexNumber - 1) / mSamplingRate, value);
    }

    /**
     * @param startMeasureEndMeasure index of the first value to keep
     * @param endMeasureEndMeasure index of the last value to keep
     */
    public void trimData(int startMeasureEndMeasure, int endMeasureEndMeasure) {

        // Trims the starting data
        for (int i = 0; i < startMeasureEndMeasure; i++) {

            // Drops the first startMeasureEndMeasure values from the head; polling an empty queue
            // just returns null.
            mUnsavedMeasurementValues.poll();
        }

        // Trim the ending data
        int trimNumber = (endMeasureEndMeasure - startMeasureEndMeasure) + 1;

        // Both ends count, with indices counted from the queue head: start 10 and end 19 drop
        // values 0 to 9 and keep the next 10.
        ArrayList<MeasurementValue> trimmedData = new ArrayList<>(trimNumber);

        // drainTo moves the kept values out of the queue, so only values after the end index stay
        // queued; fewer are moved if the queue runs short.
        mUnsavedMeasurementValues.drainTo(trimmedData, trimNumber);

        mTrimmedData = trimmedData;
    }

    public MeasurementValue pollUnsavedValue() {
        // Removes and returns the oldest queued value, or null when the queue is empty.
        return mUnsavedMeasurementValues.poll();
    }

    public MeasurementTimer getTimer() {
        return mTimer;
    }

    public void setTimer(MeasurementTimer timer) {
        this.mTimer = timer;
    }

    public void setRecordFilter(FIRFilter recordFilter) {
        this.mRecordFilter = recordFilter;
    }

    public FIRFilter getRecordFilter() {
        return mRecordFilter;
    }

    public float getSamplingRate() {
        return mSamplingRate;
    }

    public void setSamplingRate(float samplingRate) {
        mSamplingRate = samplingRate;
    }

    /**
     * Resets the maximum to Double.MIN_VALUE
     */
    public void resetMaximum() {
        mMaxValue = new MeasurementValue(Double.MIN_VALUE, -1);
    }

    public void setMaxValue(MeasurementValue maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * Provides the highest value in the value dataset
     *
     * @return max value
     */
    public MeasurementValue getMaxValue() {
        return mMaxValue;
    }

    /**
     * Provides the last entry in mUnsaved MeasurementValues
     *
     * @return double value
     */
    public Double getLastValue() {

        // The queue offers no access to its tail, so the whole queue is walked to reach the newest
        // value; the result is null when the queue is empty.
        int size = mUnsavedMeasurementValues.size();
        Double lastValue = null;

        if (size > 0) {
            Iterator<MeasurementValue> iterator = mUnsavedMeasurementValues.iterator();

            MeasurementValue val = null;
            while (iterator.hasNext()) {
                val = iterator.next();
            }

            if (val != null) {
                lastValue = val.getValue();
            }


        }
        return lastValue;
    }

    /**
     * Provides information of the current running state.
     *
     * @return isRunning boolean
     */
    public boolean isLiveMeasurementRunning() {
        return mIsRunning;
    }

    /**
     * Sets live measurement running state to @param
     *
     * @param isRunning boolean
     */
    public void setLiveMeasurementRunning(boolean isRunning) {
        mIsRunning = isRunning;
        // Running-state changes go out through notifyChange, which calls onRunningStateChanged.
        notifyChange();
    }

    @Override
    public void register(Observer observer) {
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                mObservers = new HashSet<>(1);
            }

            // Creates the set on first use; observers of other types are ignored, and duplicates
            // are not added.
            if ((observer instanceof MeasurementValueCacheObserver) && !mObservers.contains(observer)) {
                mObservers.add((MeasurementValueCacheObserver) observer);
                CLog.d(TAG, "registered: " + observer);
            }
        }
    }

    @Override
    public void unregister(Observer observer) {
        synchronized (BLOCKINGOBJECT) {
            if ((observer instanceof MeasurementValueCacheObserver) && mObservers.contains(observer)) {
                mObservers.remove(observer);
                CLog.d(TAG, "unregistered: " + observer);
            }
        }
    }

    @Override
    public void notifyChange() {
        final Set<MeasurementValueCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) return;
            // The copy is taken under the lock, so registration changes during callbacks do not
            // affect this loop.
            observersCopy = new HashSet<>(mObservers);
        }

        // Posted to the main thread; the queue may have changed again by the time observers read
        // it.
        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementValueCacheObserver observer : observersCopy) {
                    observer.onRunningStateChanged();
                }
            }
        });
    }

    @Override
    public void notifyValueChange() {
        final Set<MeasurementValueCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) return;
            // Same copy-then-post pattern, calling onValueChanged once per accepted batch.
            observersCopy = new HashSet<>(mObservers);
        }

        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementValueCacheObserver observer : observersCopy) {
                    observer.onValueChanged();
                }
            }
        });
    }

    @Override
    public void notifyQueueFull() {
        final Set<MeasurementValueCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) return;
            // Same copy-then-post pattern, calling onQueueFull when a value could not be queued.
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notifyValueChange: ");

        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementValueCacheObserver observer : observersCopy) {
                    observer.onQueueFull();
                }
            }
        });
    }
}
