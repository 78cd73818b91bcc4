/*
 * Turns a domain ResultFilter into the matching DAOResultFilter bound to this mapper's
 * QueryBuilder. It picks the subclass by filter type, but only after checking that the filter's
 * concrete class carries the needed data. A date range is turned into epoch milliseconds in the
 * device's default time zone. The result is null for any type or class mismatch and for
 * unsupported types, so callers must handle null.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.local.DAOFilterMapper;
import de.syretro.pinchpilotapp.result.filter.domain.model.DateFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.EvaluationResultFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.StringFilter;
import de.syretro.pinchpilotapp.utilities.CLog;

import org.greenrobot.greendao.query.QueryBuilder;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public class DAOResultFilterMapper extends DAOFilterMapper<ResultFilter, DAOResultFilter, Measurement> {
    private static final String TAG = "DaoMapper";

    public DAOResultFilterMapper(QueryBuilder<Measurement> queryBuilder) {
        super(queryBuilder);
    }

    @Override
    public DAOResultFilter map(ResultFilter filter) {
        switch (filter.getFilterType()) {
            case DateRange:
                if (filter instanceof DateFilter) {
                    DateFilter currentFilter = ((DateFilter) filter);
                    LocalDate startDate = currentFilter.getStartDate();
                    LocalDate stopDate = currentFilter.getStopDate();
                    // Start is midnight at the beginning of the start date in the system zone, so
                    // the whole first day is included.
                    long start = startDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    // set to midnight of next day
                    long end = stopDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    // The end bound is exclusive: DateRangeFilter subtracts one millisecond, so
                    // measurements up to the last millisecond of the stop date still match.
                    return new DateRangeFilter(getQueryBuilder(), start, end);
                }
                // If the type says DateRange but the object is not a DateFilter, control falls out
                // of the switch and null is returned.
                break;
            case Door:
                if (filter instanceof StringFilter) {
                    return new DoorFilter(getQueryBuilder(), ((StringFilter) filter).getFilterString());
                }
                break;
            case Operator:
                if (filter instanceof StringFilter) {
                    return new OperatorFilter(getQueryBuilder(), ((StringFilter) filter).getFilterString());
                }
                break;
            case RESULT:
                if (filter instanceof EvaluationResultFilter) {
                    return new PassedFailedFilter(getQueryBuilder(), ((EvaluationResultFilter) filter).getMeasurementResultType());
                }
                break;
            default:
                // The Throwable is only logged, to record a stack trace; nothing is thrown and the
                // method still returns null.
                CLog.e(TAG, new Throwable("Filter " + filter.getFilterType().name() + " not implemented"));
                break;
        }
        return null;
    }

}
