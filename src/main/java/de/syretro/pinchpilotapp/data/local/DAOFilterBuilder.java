package de.syretro.pinchpilotapp.data.local;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.local.DAOResultFilter.DAOResultFilter;
import de.syretro.pinchpilotapp.result.filter.domain.model.ResultFilter;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

/**
 * Builds the query from {@link ResultFilter}s.
 */
class DAOFilterBuilder {
    private static final String TAG = "DaoFilterBuilder";
    private final DAOFilterMapper<ResultFilter, DAOResultFilter, Measurement> mMapper;

    /**
     * @param mapper The mapper to generate the filters
     */
    DAOFilterBuilder(final DAOFilterMapper<ResultFilter, DAOResultFilter, Measurement> mapper) {
        mMapper = mapper;
    }

    /**
     * @param filters The filters used to create the query and filter the measurements
     */
    public void filter(final List<ResultFilter> filters) {
        // Filters are applied in list order; an empty list applies nothing.
        for(ResultFilter filter : filters) {
            final DAOResultFilter daoFilter = mMapper.map(filter);
            // A filter the mapper cannot translate (null result) is logged and skipped, so the
            // remaining filters still apply.
            if(daoFilter != null) {
                daoFilter.filter();
            } else {
                CLog.e(TAG, new Throwable("Filter=" + filter + " could not be mapped, not filter is added"));
            }
        }
    }
}
