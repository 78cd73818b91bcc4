/*
 * Keeps measurements whose result's door, stored as a Closure record, has a label that contains
 * the search term. It does this by handing Closure-specific columns to handleStringFilter.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Closure;
import de.syretro.pinchpilotapp.data.dao.ClosureDao;
import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.ResultDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class DoorFilter extends DAOResultFilter {
    private static final Property PROPERTY_TO_FILTER = ClosureDao.Properties.Label;
    /**
     * Result.Door holds the Closure's id and is joined to Closure.Id, the next property.
     */
    private static final Property FOREIGN_KEY_RESULT = ResultDao.Properties.Door;
    private static final Property PRIMARY_KEY = ClosureDao.Properties.Id;
    private static final Class ENTITY = Closure.class;
    private String mTerm;

    public DoorFilter(QueryBuilder<Measurement> queryBuilder, String term) {
        super(queryBuilder);
        mTerm = term;
    }

    @Override
    public void filter() {
           // Each call adds a new pair of joins to the shared query builder.
           handleStringFilter(mTerm, PROPERTY_TO_FILTER,
                FOREIGN_KEY_RESULT, ENTITY, PRIMARY_KEY);
    }
}
