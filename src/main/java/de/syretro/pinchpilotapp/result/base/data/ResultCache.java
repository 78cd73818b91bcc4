/*
 * Holds app-wide result state as a lazily created singleton: the inspection groups, a block-number
 * map of their measurement points, the result filters, the selected id and a stored sequence.
 * Changes to groups and points go to MainThreadExecutor.postThread and are applied inside the
 * posted runnable, and each ends in notifyListChanged. Observers live in a set guarded by
 * BLOCKINGOBJECT; each notify method copies that set under the lock, then calls the observers from
 * a posted runnable outside it. Only ResultObserver instances are kept, and each of the four
 * notify methods triggers exactly one ResultObserver callback.
 */
package de.syretro.pinchpilotapp.result.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.result.base.view.list.InspectionGroup;
import de.syretro.pinchpilotapp.result.base.view.list.MeasurementPoint;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterFactory;
import de.syretro.pinchpilotapp.result.filter.domain.model.FilterType;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.MainThreadExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ResultCache implements ResultObservable {
    private static final String TAG = "ResultCache";
    private static ResultCache sInstance = null;
    /**
     * Keyed by block number in insertion order; each value is whatever the group's getPoints
     * returned, and point additions and removals go through this map.
     */
    private final LinkedHashMap<Long, List<MeasurementPoint>> mResultListData;
    private final List<ResultFilter> mFilters;
    /**
     * Lock for mObservers only; the result data and filters are not guarded by it.
     */
    private final Object BLOCKINGOBJECT = new Object();
    /**
     * Created on the first register, so it stays null until then and every notify method returns
     * early.
     */
    private Set<ResultObserver> mObservers;
    private StoredSequence mSequence;
    private Long mSelectedId;
    private List<InspectionGroup> mInspectionGroupList;

    private ResultCache() {
        mResultListData = new LinkedHashMap<>();
        // Starts with exactly one entry, the standard DateRange filter.
        mFilters = new ArrayList<>(5);

        // Add default filter
        mFilters.add(FilterFactory.getStandardFilter(FilterType.DateRange));
    }

    public static ResultCache getInstance() {
        if (sInstance == null) {
            sInstance = new ResultCache();
        }

        return sInstance;
    }

    public Long getSelectedId() {
        // An id is reported only once inspection groups exist; before setStoredMeasurementData or
        // a first group add has applied, this returns null even after setSelectedId.
        if (mInspectionGroupList == null)
            return null;

        return mSelectedId;
    }

    public void setSelectedId(Long id) {
        // A changed id notifies observers, and null always notifies: setting 5 twice notifies
        // once, while setting null twice notifies twice.
        if (id == null || !id.equals(mSelectedId)) {
            mSelectedId = id;
            notifySelectedItemChanged();
        }
    }

    @Override
    public void register(Observer observer) {
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                mObservers = new HashSet<>(1);
            }

            // An object that is not a ResultObserver is ignored without logging, and a repeat
            // registration is dropped by the contains check.
            if (observer instanceof ResultObserver
                    && !mObservers.contains(observer)) {
                mObservers.add((ResultObserver) observer);
                CLog.d(TAG,
                        "registered: " + observer);
            }
        }
    }

    @Override
    public void unregister(Observer observer) {
        synchronized (BLOCKINGOBJECT) {
            if (observer instanceof ResultObserver
                    && mObservers.contains(observer)) {
                mObservers.remove(observer);
                CLog.d(TAG,
                        "unregistered: " + observer);
            }
        }
    }

    @Override
    public void notifyChange() {
        final Set<ResultObserver> observersCopy;
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                return;
            }
            // Copied under the lock, so the callbacks run without holding it, and an observer that
            // registers or unregisters during delivery cannot disturb the loop.
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG,
                "notify Change: ");
        // Delivery is handed to MainThreadExecutor.postThread; the other three notify methods
        // follow the same copy-then-post pattern, each with its own callback.
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (ResultObserver observer : observersCopy) {
                    observer.onResultChanged();
                }
            }
        });
    }

    @Override
    public void notifyFilterChanged() {
        final Set<ResultObserver> observersCopy;
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                return;
            }
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG,
                "notify Change: ");
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (ResultObserver observer : observersCopy) {
                    observer.onFilterChanged();
                }
            }
        });
    }

    @Override
    public void notifyListChanged() {
        final Set<ResultObserver> observersCopy;
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                return;
            }
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG,
                "notify Change: ");
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (ResultObserver observer : observersCopy) {
                    observer.onListChanged();
                }
            }
        });
    }

    @Override
    public void notifySelectedItemChanged() {
        final Set<ResultObserver> observersCopy;
        synchronized (BLOCKINGOBJECT) {
            if (mObservers == null) {
                return;
            }
            observersCopy = new HashSet<>(mObservers);
        }

        CLog.d(TAG,
                "notify Change: ");
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                for (ResultObserver observer : observersCopy) {
                    observer.onSelectedItemChanged();
                }
            }
        });
    }

    public void setSequence(StoredSequence sequence) {
        if (sequence != mSequence)
            mSequence = sequence;
    }

    public StoredSequence getSequence() {
        return mSequence;
    }

    /**
     * Returns the live list itself; removing from it sends no notification, so filterRemoved has
     * to be called afterwards.
     */
    public List<ResultFilter> getFilter() {
        return mFilters;
    }

    public void addFilter(ResultFilter filter) {
        mFilters.add(filter);
        notifyFilterChanged();
    }

    public void filterRemoved() {
        notifyFilterChanged();
    }

    public List<InspectionGroup> getInspectionGroups() {
        return mInspectionGroupList;
    }

    public LinkedHashMap<Long, List<MeasurementPoint>> getResultListData() {
        return mResultListData;
    }

    public void setStoredMeasurementData(final List<InspectionGroup> inspectionGroups) {
        // The groups are applied inside the posted runnable, so getInspectionGroups and
        // getResultListData return the old data until it runs.
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                internalSetStoredMeasurementData(inspectionGroups);
            }
        });
    }

    private void internalSetStoredMeasurementData(List<InspectionGroup> inspectionGroups) {
        // An existing list is refilled in place, so references obtained from getInspectionGroups
        // stay in use; the first call adopts the caller's list itself.
        if (mInspectionGroupList != null) {
            mInspectionGroupList.clear();
            mInspectionGroupList.addAll(inspectionGroups);
        } else {
            mInspectionGroupList = inspectionGroups;
        }
        // The map is rebuilt from scratch; if two groups share a block number, the later group's
        // points replace the earlier's, and the key keeps its first position.
        this.mResultListData.clear();
        for (InspectionGroup cl : mInspectionGroupList) {
            this.mResultListData.put(cl.getBlockNumber(), cl.getPoints());
        }

        notifyListChanged();
    }

    public void addMeasurementToResults(InspectionGroup inspectionGroup) {
        // The block check runs before any posted work is applied; for a known block only the first
        // point of the passed group is added, so a group with points [a, b] for block 7 adds just
        // a.
        if (!containsBlockNumber(inspectionGroup.getBlockNumber())) {
            addNewInspectionGroup(inspectionGroup);
        } else {
            addNewMeasurementPoint(inspectionGroup.getPoints().get(0), inspectionGroup.getBlockNumber());
        }
    }

    private void addNewInspectionGroup(final InspectionGroup inspectionGroup) {
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                internalAddNewInspectionGroup(inspectionGroup);
            }
        });
    }

    private void internalAddNewInspectionGroup(InspectionGroup inspectionGroup) {
        // Checked again here because two adds for the same new block can both pass the earlier
        // check before either runnable runs; the second is logged and dropped.
        if (containsBlockNumber(inspectionGroup.getBlockNumber())) {
            CLog.e(TAG,
                    new Throwable("Tried to add inspection group which is already" +
                            "part of the data"));
            return;
        }

        if (mInspectionGroupList == null)
            mInspectionGroupList = new ArrayList<>();

        // Index 0 puts the newest group first in the list, while the map appends its key last, so
        // list order and map order differ.
        mInspectionGroupList.add(0, inspectionGroup);
        mResultListData.put(inspectionGroup.getBlockNumber(), inspectionGroup.getPoints());
        notifyListChanged();
    }

    private void addNewMeasurementPoint(final MeasurementPoint point, final long blockId) {
        // A point for a block with no list in the map is dropped here without logging; the
        // runnable checks again when it runs.
        if (mResultListData.get(blockId) != null) {
            MainThreadExecutor.postThread(new Runnable() {
                @Override
                public void run() {
                    internalAddNewMeasurementPoint(point, blockId);
                }
            });
        }
    }

    private void internalAddNewMeasurementPoint(MeasurementPoint point, long blockId) {
        List<MeasurementPoint> points = mResultListData.get(blockId);
        if (points != null) {
            points.add(point);
            notifyListChanged();
        } else {
            CLog.e(TAG,
                    new Throwable("MeasurementPoint list is null"));
        }
    }

    public void removePoint(final MeasurementPoint point, final long blockId) {
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                internalRemovePoint(point, blockId);
            }
        });
    }

    public void removeGroup(final InspectionGroup group) {
        MainThreadExecutor.postThread(new Runnable() {
            @Override
            public void run() {
                internalRemoveGroup(group);
            }
        });
    }

    private void internalRemovePoint(MeasurementPoint point, long blockId) {
        List<MeasurementPoint> points = mResultListData.get(blockId);
        if (points != null) {
            // Removes the first point equal to the given one; notifyListChanged is still sent when
            // no such point was in the list.
            points.remove(point);
            notifyListChanged();
        } else {
            CLog.e(TAG,
                    new Throwable("MeasurementPoint list is null"));
        }
    }

    private void internalRemoveGroup(InspectionGroup group) {
        // Removes the group by equality and its block number from the map, then notifies even if
        // neither was present.
        mInspectionGroupList.remove(group);
        mResultListData.remove(group.getBlockNumber());
        notifyListChanged();
    }

    private boolean containsBlockNumber(Long id) {
        // Looks in the group list, not the map, so the result follows mInspectionGroupList.
        return getInspectionByBlockId(id) != null;
    }

    private InspectionGroup getInspectionByBlockId(Long id) {
        if (mInspectionGroupList == null)
            return null;

        for (InspectionGroup group : mInspectionGroupList) {
            // id is unboxed here, so it must not be null; the linear scan returns the first group
            // with a matching block number.
            if (group.getBlockNumber() == id.longValue()) {
                return group;
            }
        }
        return null;
    }
}
