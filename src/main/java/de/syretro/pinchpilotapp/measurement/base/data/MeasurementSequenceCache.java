/*
 * Holds the state of the running inspection in a singleton created on first use: the active
 * measurement sequence, the inspection and the measurement mode. Methods that change this state
 * then call one of three notify methods. Each notify method copies the registered observers under
 * a lock and posts a runnable to MainThreadExecutor, which calls onSequenceChanged,
 * onMeasurementModeChanged or onInspectionChanged on each copied observer. Finished locations are
 * not stored here; they are read from and written to each location's measured flag in the
 * inspection. So setInspection must run before any method that walks the inspection's locations,
 * including getCurrentGuideline and createNewMeasurementSequence.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.MainThreadExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurementSequenceCache implements MeasurementSequenceCacheObservable {
    private static final String TAG = "MeasSeqCache";

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static MeasurementSequenceCache sInstance;

    /**
     * Stays null until the first register call; the notify methods return early while it is null,
     * so nobody is notified.
     */
    private Set<MeasurementSequenceCacheObserver> mObservers;

    /**
     * Null until createNewMeasurementSequence or setActiveMeasurementSequence assigns a sequence;
     * several methods dereference it without a check.
     */
    private ActiveSequence mActiveMeasurementSequence;
    private Inspection mInspection;
    /**
     * Starts as Single and changes only through setMode.
     */
    private MeasurementMode mMode = MeasurementMode.Single;

    /**
     * Lock guarding mObservers in register, unregister and the three notify methods.
     */
    private final Object BLOCKING_OBJECT = new Object();

    private MeasurementSequenceCache() {
    }

    public static MeasurementSequenceCache getInstance() {
        // Creates the instance on the first call; later calls return that same instance.
        if (sInstance == null) sInstance = new MeasurementSequenceCache();
        return sInstance;
    }

    /**
     * Provides information on whether a measurement sequence has already begun.
     *
     * @return true if the measurement sequence has already begun, otherwise false
     */
    public boolean isMeasurementSequenceActive() {
        // A sequence object alone is not enough: it counts as active only once it reports a last
        // measurement, so a freshly created sequence can still return false.
        return mActiveMeasurementSequence != null && mActiveMeasurementSequence.getLastMeasurement() != null;
    }

    /**
     * Provides the current @MeasurementMode in use
     *
     * @return MeasurementMode
     */
    public MeasurementMode getMode() {
        return mMode;
    }

    public void setMode(MeasurementMode measurementMode) {
        mMode = measurementMode;
        // Observers are notified even when the new mode equals the old one.
        notifyMeasurementModeChange();
    }

    /**
     * Provides the current @mActiveMeasurementSequence, could give null if no measurement sequence is running
     *
     * @return ActiveMeasurementSequence could give null
     */
    public ActiveSequence getActiveMeasurementSequence() {
        return mActiveMeasurementSequence;
    }

    public void createNewMeasurementSequence(UnitUnderTest uut, MeasurementLocation currentLocation, DTDeviceConfig dtDeviceConfig, User currentUser) {
        // When the inspection's guideline exists, the guideline builds the sequence through
        // constructSequence. Both branches take the block number from the stored measurement
        // preferences.
        if (getCurrentGuideline() != null) {
            mActiveMeasurementSequence = getCurrentGuideline().constructSequence(
                    uut,
                    currentLocation,
                    dtDeviceConfig,
                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(),
                    currentUser);
        } else {
            // getCurrentGuideline returned null to reach this branch, so this plain ActiveSequence
            // is given a null guideline.
            mActiveMeasurementSequence = new ActiveSequence(
                    uut,
                    currentLocation,
                    dtDeviceConfig,
                    MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber(),
                    currentUser,
                    getCurrentGuideline());
        }
        CLog.d(TAG, "createNewMeasurementSequence: " + uut);
        // Observers receive onSequenceChanged here, even though isMeasurementSequenceActive stays
        // false until the new sequence holds a measurement.
        notifyChange();
    }

    /**
     * Sets the current @mActiveMeasurementSequence to @var
     *
     * @param mActiveMeasurementSequence ActiveMeasurementSequence
     */
    public void setActiveMeasurementSequence(ActiveSequence mActiveMeasurementSequence) {
        // Accepts null, which makes isMeasurementSequenceActive return false and
        // getCurrentLocation return null.
        this.mActiveMeasurementSequence = mActiveMeasurementSequence;
        notifyChange();
    }

    /**
     * Resets the active measurement sequence
     */
    public void resetActiveMeasurementSequence() {
        // Keeps the same sequence object and only empties its measurement list; needs both an
        // active sequence and a set inspection.
        mActiveMeasurementSequence.getSingleMeasurements().clear();

        // Clears every location's measured flag, so getFinishedMeasurementLocations returns an
        // empty list afterwards.
        for (int i = 0; i < getInspection().getAllMeasurementLocations().size(); i++) {
            getInspection().getAllMeasurementLocations().get(i).setMeasured(false);
        }
        notifyChange();
    }

    /**
     * Provides the current MeasurementLocation, could give null if location does not exist
     * @return MeasurementLocation could give null
     */
    public MeasurementLocation getCurrentLocation() {
        if (mActiveMeasurementSequence != null) return mActiveMeasurementSequence.getLocation();
        CLog.d(TAG, "getCurrentLocation: no active sequence");
        return null;
    }

    /**
     * Sets the current @mActiveMeasurementSequence location to @var
     *
     * @param location MeasurementLocation
     */
    public void setMeasurementLocation(MeasurementLocation location) {
        if (mActiveMeasurementSequence != null) {
            // The location argument must not be null, because isOptional is called on it before
            // any other check.
            CLog.d(TAG, "Location is optional:" + location.isOptional());

            // A sequence without a location takes the new one here; the equals check below then
            // finds them equal and only logs, so observers get one notification.
            if (mActiveMeasurementSequence.getLocation() == null) {
                mActiveMeasurementSequence.setLocation(location);
                notifyChange();
            }

            // Only a different location triggers a notification, so selecting the same location
            // again does not wake observers.
            if (!mActiveMeasurementSequence.getLocation().equals(location)) {
                mActiveMeasurementSequence.setLocation(location);
                notifyChange();
            } else {
                CLog.d(TAG, "location already set; omitting notification");
            }
        } else {
            // The Throwable is logged only to capture the caller's stack; nothing is thrown to the
            // caller.
            CLog.e(TAG, new Throwable("setMeasurementLocation: no active sequence"));
        }
    }

    /**
     * Sets the current @mActiveMeasurementSequence uut to @var
     *
     * @param uut uut UnitUnderTest
     */
    public void setCurrentUUT(UnitUnderTest uut) {
        if (mActiveMeasurementSequence != null) {
            // Calls equals on the sequence's current unit, so the sequence must already hold a
            // unit; an equal unit only logs.
            if (!mActiveMeasurementSequence.getUnitUnderTest().equals(uut)) {
                mActiveMeasurementSequence.setUnitUnderTest(uut);
                notifyChange();
            } else {
                CLog.d(TAG, "Tried to update already chosen uut");
            }
        } else {
            CLog.e(TAG, new Throwable("setCurrentUUT: no active sequence"));
        }
    }

    /**
     * Provides the inspection running
     *
     * @return Inspection could give null
     */
    public Inspection getInspection() {
        return mInspection;
    }

    public boolean isInspectionCompleted() {
        // Completed when each required location is among the finished ones; no required locations
        // means completed. Example: required A and B with only A measured returns false at B. The
        // finished list is rebuilt on each iteration.
        for (MeasurementLocation location : getInspection().getRequiredMeasurementLocations()) {
            if (!getFinishedMeasurementLocations().contains(location)) return false;
        }
        return true;
    }

    /**
     * Sets the running inspection
     *
     * @param inspection Inspection
     */
    public void setInspection(Inspection inspection) {
        CLog.d(TAG, "Set inspection");
        // equals is called on the argument, so a null inspection throws instead of clearing the
        // field; an equal inspection is neither stored nor announced.
        if (!inspection.equals(mInspection)) {
            mInspection = inspection;
            notifyInspectionChange();
        } else {
            CLog.d(TAG, "Tried to set an already set inspection");
        }
    }

    public void addFinishedLocation(MeasurementLocation finishedLocation) {
        // Marks every location equal to the argument as measured; an unknown location changes
        // nothing, but observers are still notified.
        for (int i = 0; i < getInspection().getAllMeasurementLocations().size(); i++) {
            if (getInspection().getAllMeasurementLocations().get(i).equals(finishedLocation)) {
                getInspection().getAllMeasurementLocations().get(i).setMeasured(true);
            }
        }

        notifyChange();
    }

    /**
     * This method provides every measured MeasurementLocation of the inspection
     *
     * @return measuredandRequiredLocations List<MeasurementLocation>
     */
    public List<MeasurementLocation> getFinishedMeasurementLocations() {
        // Built fresh from the measured flags on each call, in the inspection's location order; it
        // includes any measured location, not only required ones.
        List<MeasurementLocation> measuredandRequiredLocations = new ArrayList<>();

        for (MeasurementLocation currentMeasurementLocation : getInspection().getAllMeasurementLocations()) {
            if (currentMeasurementLocation.isMeasured()) {
                measuredandRequiredLocations.add(currentMeasurementLocation);
            }
        }
        return measuredandRequiredLocations;
    }

    /**
     * Resets the finished Locations.
     */
    public void resetFinishedMeasurementLocations() {
        // Finished state lives in each location's measured flag, as in
        // resetActiveMeasurementSequence.
        for (MeasurementLocation location : getInspection().getAllMeasurementLocations()) {
            location.setMeasured(false);
        }
        notifyChange();
    }

    /**
     * Provides the current AbstractGuideline configuration, could give null
     *
     * @return AbstractGuideline could give null
     */
    public AbstractGuideline getCurrentGuideline() {
        // Reads the guideline type from the inspection, so an inspection must be set. The
        // user-defined type gets a new UserDefinedMeasurement built from the current preferences
        // on every call; other types are resolved by GuidelineFactory.
        if (getInspection().getMeasurementGuideline().equals(GuidelineType.UserDefined)) {
            return new UserDefinedMeasurement(MeasurementPreferenceCache.getInstance().getPreferences());
        } else {
            return GuidelineFactory.getGuideline(getInspection().getMeasurementGuideline());
        }
    }

    public void addSingleMeasurement(SingleMeasurement singleMeasurement) {
        // Needs an active sequence; the sequence stores the measurement, and this cache only
        // notifies observers.
        mActiveMeasurementSequence.addSingleMeasurement(singleMeasurement);
        notifyChange();
    }

    public void discardLastSingleMeasurement() {

        // Removal is left to the sequence; observers are notified afterwards.
        mActiveMeasurementSequence.discardLastMeasurement();
        notifyChange();
    }

    @Override
    public void register(Observer observer) {
        // Creates the set on first use; observers of any other type are ignored without notice,
        // and an observer already registered is not added twice.
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) {
                mObservers = new HashSet<>(1);
            }
            if ((observer instanceof MeasurementSequenceCacheObserver) && !mObservers.contains(observer)) {
                mObservers.add((MeasurementSequenceCacheObserver) observer);
                CLog.d(TAG, "registered: " + observer);
            }
        }
    }

    @Override
    public void unregister(Observer observer) {
        synchronized (BLOCKING_OBJECT) {
            // Only observers of this cache's observer type are removed; anything else is ignored.
            if ((observer instanceof MeasurementSequenceCacheObserver) && mObservers.contains(observer)) {
                mObservers.remove(observer);
                CLog.d(TAG, "unregistered: " + observer);
            }
        }
    }

    @Override
    public void notifyChange() {
        // The copy is taken under the lock, so observers can register or unregister during their
        // callbacks without disturbing the loop below.
        final Set<MeasurementSequenceCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) return;
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notify Change: ");

        // Callbacks run later on the main thread, not inside this call, so observers see the state
        // as it is when the runnable runs.
        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementSequenceCacheObserver observer : observersCopy) {
                    observer.onSequenceChanged();
                }
            }
        });
    }

    @Override
    public void notifyMeasurementModeChange() {
        // Same copy-then-post pattern as notifyChange; here it calls onMeasurementModeChanged and
        // is fired from setMode.
        final Set<MeasurementSequenceCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) return;
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notifyMeasurementModeChange: ");

        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementSequenceCacheObserver observer : observersCopy) {
                    observer.onMeasurementModeChanged();
                }
            }
        });
    }

    @Override
    public void notifyInspectionChange() {
        // Same copy-then-post pattern; here it calls onInspectionChanged and is fired only when
        // setInspection stores a different inspection.
        final Set<MeasurementSequenceCacheObserver> observersCopy;
        // create a copy to work on
        synchronized (BLOCKING_OBJECT) {
            if (mObservers == null) return;
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG, "notifyInspectionChange: ");

        MainThreadExecutor.postThread(new Runnable() {

            @Override
            public void run() {
                for (MeasurementSequenceCacheObserver observer : observersCopy) {
                    observer.onInspectionChanged();
                }
            }
        });
    }
}
