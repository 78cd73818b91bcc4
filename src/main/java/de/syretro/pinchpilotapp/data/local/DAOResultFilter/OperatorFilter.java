/*
 * Keeps measurements whose result's operator has a label that contains the search term. It passes
 * Operator-specific columns to the shared string-filter join in handleStringFilter.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.dao.OperatorDao;
import de.syretro.pinchpilotapp.data.dao.ResultDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class OperatorFilter extends DAOResultFilter {

    private static final Property PROPERTY_TO_FILTER = OperatorDao.Properties.Label;
    /**
     * Result.Operator holds the Operator's id and is joined to Operator.Id.
     */
    private static final Property FOREIGNKEY_RESULT = ResultDao.Properties.Operator;
    private static final Property PRIMARY_KEY = OperatorDao.Properties.Id;
    private static final Class ENTITY = Operator.class;
    private final String mTerm;

    public OperatorFilter(QueryBuilder<Measurement> queryBuilder, String term) {
        super(queryBuilder);
        mTerm = term;
    }

    @Override
    public void filter() {

        // Each call adds a new pair of joins to the shared query builder.
        handleStringFilter(mTerm, PROPERTY_TO_FILTER, FOREIGNKEY_RESULT, ENTITY, PRIMARY_KEY);

    }
}
