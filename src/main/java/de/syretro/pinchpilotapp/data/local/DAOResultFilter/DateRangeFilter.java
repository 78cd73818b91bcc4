/*
 * Limits measurements to a half-open time window [start, end) on their Time column, with both
 * bounds given as epoch milliseconds.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.utilities.CLog;

import org.greenrobot.greendao.query.QueryBuilder;

public class DateRangeFilter extends DAOResultFilter {

    private static final String TAG = "DAODateFilter";
    private final long mStartDate;
    private final long mEndDate;

    public DateRangeFilter(QueryBuilder<Measurement> queryBuilder, long startDate, long endDate) {
        super(queryBuilder);
        mStartDate = startDate;
        mEndDate = endDate;
    }

    @Override
    public void filter() {
        // Equal or reversed bounds add no condition and only log an error, so the query is then
        // not limited by time at all.
        if (mStartDate < mEndDate) {
            // between is inclusive at both ends, so end minus one keeps the end instant itself
            // out.
            mQueryBuilder.where(
                    MeasurementDao.Properties.Time.between(mStartDate, mEndDate - 1)
            );
        } else {
            CLog.e(TAG, new Throwable("Invalid start and end date"));
        }
    }
}
