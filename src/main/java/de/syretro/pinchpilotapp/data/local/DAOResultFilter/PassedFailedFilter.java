/*
 * Filters measurements by the Validation column of their joined Result. Validation 1 means OK, 0
 * means NOT_OK, and null means NOT_TESTED.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.dao.ResultDao;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class PassedFailedFilter extends DAOResultFilter {

    private final MeasurementResultType mValue;

    /**
     * The constructor is package-private, so instances are created inside this package, such as by
     * DAOResultFilterMapper.
     */
    PassedFailedFilter(QueryBuilder<Measurement> queryBuilder, MeasurementResultType value) {
        super(queryBuilder);
        mValue = value;
    }

    @Override
    public void filter() {
        // The join is added before the switch. Any value not listed below leaves the join in place
        // with no condition, and a null value throws when switched on.
        Join resultJoin = mQueryBuilder.join(MeasurementDao.Properties.Result, Result.class);
        switch (mValue) {
            case OK:
                resultJoin.where(
                        ResultDao.Properties.Validation.eq(1)
                );
                break;
            case NOT_OK:
                resultJoin.where(
                        ResultDao.Properties.Validation.eq(0)
                );
                break;
            // Untested results have no stored validation, so they are found with IS NULL instead
            // of a numeric comparison.
            case NOT_TESTED:
                resultJoin.where(
                        ResultDao.Properties.Validation.isNull()
                );
                break;
        }
    }
}
