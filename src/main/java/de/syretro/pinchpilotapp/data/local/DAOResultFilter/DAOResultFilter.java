/*
 * Base for filters that narrow a greenDAO query over Measurement rows by adding conditions to a
 * shared QueryBuilder. Each subclass puts its condition in filter(). handleStringFilter joins
 * Measurement to Result, then Result to another entity, and matches one of that entity's columns
 * with a LIKE substring pattern.
 */
package de.syretro.pinchpilotapp.data.local.DAOResultFilter;

import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.local.DAOFilter;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public abstract class DAOResultFilter extends DAOFilter {

    protected final QueryBuilder<Measurement> mQueryBuilder;

    public DAOResultFilter(QueryBuilder<Measurement> queryBuilder) {
        mQueryBuilder = queryBuilder;
    }

    @Override
    public abstract void filter();

    protected void handleStringFilter(String term, Property propertyToFilter, Property propertyResultEntity, Class entityToFilterClass, Property propertyEntity) {
        // Wrapping the term in % makes LIKE match it anywhere in the column, so "front" becomes
        // "%front%".
        String filterTerm = "%" + term + "%";

          Join resultJoin = mQueryBuilder.join(MeasurementDao.Properties.Result, Result.class);


        // The second join starts from the Result join and links propertyResultEntity on Result to
        // propertyEntity on the target entity; the LIKE condition sits on that join.
        mQueryBuilder.join(resultJoin, propertyResultEntity, entityToFilterClass, propertyEntity).where(
                propertyToFilter.like(filterTerm));
    }
}
